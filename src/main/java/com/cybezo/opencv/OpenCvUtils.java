package com.cybezo.opencv;

import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of the document detection: ordering and checking quadrilaterals and picking the best
 * one. Plain arithmetic on OpenCV points, no native code.
 */
public final class OpenCvUtils {

    private OpenCvUtils() {
    }

    public static double distance(Point p1, Point p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Orders four corners as top left, top right, bottom right, bottom left; any other number of points is returned as it is (null as an empty list).
     */
    public static List<Point> sortPoints(List<Point> points) {
        if (points == null) {
            return new ArrayList<>();
        }
        if (points.size() != 4) {
            return points;
        }
        Point topRight;
        Point bottomLeft;
        List<Point> rest = new ArrayList<>(points);
        // the corner with the smallest x + y is the top left, the largest the bottom right
        Point topLeft = extreme(rest, true);
        rest.remove(topLeft);
        Point bottomRight = extreme(rest, false);
        rest.remove(bottomRight);
        // of the other two, the one right of the top-left to bottom-right line is the top right
        Point a = rest.get(0);
        Point b = rest.get(1);
        if (cross(topLeft, bottomRight, a) < cross(topLeft, bottomRight, b)) {
            topRight = a;
            bottomLeft = b;
        } else {
            topRight = b;
            bottomLeft = a;
        }
        List<Point> sorted = new ArrayList<>(4);
        sorted.add(topLeft);
        sorted.add(topRight);
        sorted.add(bottomRight);
        sorted.add(bottomLeft);
        return sorted;
    }

    /**
     * The point with the smallest (or largest) x + y.
     */
    private static Point extreme(List<Point> points, boolean smallest) {
        Point best = null;
        for (Point p : points) {
            if (best == null || (smallest ? p.x + p.y < best.x + best.y : p.x + p.y > best.x + best.y)) {
                best = p;
            }
        }
        return best;
    }

    /**
     * z of (b - a) x (c - a). With y pointing down, it is negative for c above the line from a to
     * b, e.g. the top-right corner for the diagonal from top left to bottom right.
     */
    private static double cross(Point a, Point b, Point c) {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /**
     * Four distinct points forming a convex quadrilateral in the order given (either direction).
     */
    public static boolean isValidQuad(Point[] quad) {
        if (quad == null || quad.length != 4) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = quad[i];
            Point b = quad[(i + 1) % 4];
            Point c = quad[(i + 2) % 4];
            if (distance(a, b) < 1e-6) {
                return false;
            }
            double turn = cross(a, b, c);
            if (Math.abs(turn) < 1e-9) {
                return false;
            }
            int s = turn > 0 ? 1 : -1;
            if (sign == 0) {
                sign = s;
            } else if (s != sign) {
                return false;
            }
        }
        return true;
    }

    /**
     * Area of a simple polygon by the shoelace formula.
     */
    static double area(List<Point> polygon) {
        double sum = 0;
        int n = polygon.size();
        for (int i = 0; i < n; i++) {
            Point a = polygon.get(i);
            Point b = polygon.get((i + 1) % n);
            sum += a.x * b.y - b.x * a.y;
        }
        return Math.abs(sum) / 2;
    }

    /**
     * The largest valid quadrilateral of the candidates, ordered as by sortPoints; null when there
     * is none.
     */
    public static List<Point> findBestQuad(List<List<Point>> quads) {
        List<Point> best = null;
        double bestArea = 0;
        if (quads == null) {
            return null;
        }
        for (List<Point> quad : quads) {
            if (quad == null || quad.size() != 4) {
                continue;
            }
            List<Point> sorted = sortPoints(quad);
            if (!isValidQuad(sorted.toArray(new Point[0]))) {
                continue;
            }
            double area = area(sorted);
            if (area > bestArea) {
                bestArea = area;
                best = sorted;
            }
        }
        return best;
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight, as for
     * BitmapFactory.Options.inSampleSize.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
