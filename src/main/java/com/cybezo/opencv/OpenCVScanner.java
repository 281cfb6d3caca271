/*
 * Finds the four corners of a document in an image. detectDocument squeezes the image to a 256x256
 * working copy and raises its contrast, then findQuads blurs, grays and edge-detects it.
 * findContours turns each contour into a candidate via approxQuad, which keeps only large, nearly
 * right-angled quads clear of the border, and OpenCvUtils.findBestQuad picks one. sortCorners
 * orders that quad and detectDocument scales it back to source coordinates.
 */
package com.cybezo.opencv;

import com.cybezo.cv.Scanner;
import com.cybezo.cv.model.Pair;
import com.cybezo.cv.model.SizeD;
import com.cybezo.cv.tools.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class OpenCVScanner extends Scanner {
    private static final String TAG = "OpenCVScanner";
    int stepIndex = 1;
    private static final int SAMPLE_SIZE = 256;//生成的缩略图宽高
    private static final int WORK_SIZE = 256;//生成的缩略图宽高

    private Debug debugLog = new Debug(TAG);
    private long startTime = System.currentTimeMillis();

    @Override
    public void release() {

    }

    /**
     * Returns the corners in source-image pixels, paired with the last edge map; the corner list
     * is whatever findQuads chose and may be null.
     */
    @Override
    public Pair<List<Point>, Mat> detectDocument(Mat src) {
        saveDebugImage((stepIndex++) + "_src.png", src);
        int width = src.cols();
        int height = src.rows();

        // Separate x and y scales undo the non-uniform resize. For a 1024x768 source, widthScale
        // is 4 and heightScale is 3, so a working corner (64,128) maps to (256,384).
        float widthScale = width * 1.0f / WORK_SIZE;
        float heightScale = height * 1.0f / WORK_SIZE;

        Mat workMat = new Mat();
        //resize到256的小图
        Imgproc.resize(src, workMat, new Size(WORK_SIZE, WORK_SIZE));
        saveDebugImage((++stepIndex) + "resizeImg.png", workMat);
        Mat newImg = new Mat();
        // Contrast stretch p*1.5-50 with the depth unchanged. On 8-bit pixels, 200 becomes 250 and
        // 20 saturates to 0, which widens the gap between light and dark areas.
        workMat.convertTo(newImg, -1, 1.5, -50);
        saveDebugImage((stepIndex++) + "_convertTo.png", newImg);
        //查找四角点，这里的四角点和workMat的坐标是对应的,注意过滤条件
        Pair<List<Point>, Mat> pair;
        // Arguments: Gaussian blur on, median blur off, kernel 5, Sobel off, gray on, one Canny
        // pass, dilation on, L2 gradient on, low threshold 8 and step 5, so the single pass uses
        // thresholds 8 and 40.
        pair = findQuads(newImg, true, false, 5, false, true, 1, true,
                true, 8, 5);
        if (pair.first != null) {
            //把workMat的四角点坐标映射到原图中
            for (Point point : pair.first) {
                point.x = point.x * widthScale;
                point.y = point.y * heightScale;
            }
        }
        //处理调试相关的mat
        if (Debug.isEnabled()) {
            Mat debugMat = pair.second;
            Mat mat = new Mat();
            Size debugSize = new Size(debugMat.width(), debugMat.height());
            // Rescales the 256x256 edge map to the source's aspect ratio at two thirds size: with
            // scales 4 and 3 it becomes about 228x171.
            if (widthScale > heightScale) {
                debugSize.width = debugSize.width * (widthScale / heightScale) / 1.5;
                debugSize.height = debugSize.height / 1.5;
            } else {
                debugSize.height = debugSize.height * (heightScale / widthScale) / 1.5;
                debugSize.width = debugSize.width / 1.5;
            }
            Imgproc.resize(debugMat, mat, debugSize);
            pair.second = mat;
        }
        return pair;
    }

    /**
     * @param src 缩放后的图
     * @return 四角点，角点是workMat中的角点（256x256），不是原图上的
     */
    private Pair<List<Point>, Mat> findQuads(Mat src, boolean useGauss, boolean useMedianBlur, int blurRepeatSize, boolean useSobel, boolean useGray, int cannyCount,
                                             boolean useCannyDilate, boolean canny, int initCannyThreshold, int cannyThresholdStep) {
        // Each stage runs only when its flag is set and otherwise passes its input on unchanged,
        // so later stages may work on the very Mat given as src.
        double workWidth2 = Math.pow((Math.min(src.width(), src.height()) / 4), 2);
        //模糊处理
        Mat blurMat;
        Mat medianBlurMat;
        Mat sobelMat;
        Mat grayMat;
        Mat cannyMat;
        if (useGauss) {
            blurMat = new Mat();
            // GaussianBlur and medianBlur both need an odd kernel size, so blurRepeatSize must be
            // odd; the 5 from detectDocument gives a 5x5 kernel.
            Imgproc.GaussianBlur(src, blurMat, new Size(blurRepeatSize, blurRepeatSize), 0);
            saveDebugImage((stepIndex++) + "_GaussianBlurMat.png", blurMat);
        } else {
            blurMat = src;
        }
        if (useMedianBlur) {
            medianBlurMat = new Mat();
            Imgproc.medianBlur(blurMat, medianBlurMat, blurRepeatSize);
            saveDebugImage((stepIndex++) + "_medianBlurMat.png", medianBlurMat);
        } else {
            medianBlurMat = blurMat;
        }
        if (useSobel) {
            sobelMat = new Mat();
            Imgproc.Sobel(medianBlurMat, sobelMat, -1, 1, 1);
            saveDebugImage((stepIndex++) + "_Sobel.png", sobelMat);
        } else {
            sobelMat = medianBlurMat;
        }
        //灰度
        if (useGray) {
            grayMat = new Mat();
            // COLOR_BGR2GRAY expects three-channel input, so useGray requires a color source.
            Imgproc.cvtColor(sobelMat, grayMat, Imgproc.COLOR_BGR2GRAY);
            saveDebugImage((stepIndex++) + "_grayMat.png", grayMat);
        } else {
            grayMat = sobelMat;
        }
        // Every pass reuses one edge Mat, so the Mat returned holds the edge map of the last pass.
        cannyMat = new Mat();

        List<List<Point>> quadrilaterals = new ArrayList<>();
        // A non-positive count still runs one pass.
        cannyCount = cannyCount > 0 ? cannyCount : 1;
        for (int i = 0; i < cannyCount; i++) {
            // The low threshold stays at initCannyThreshold while the high one grows with each
            // pass: with 8 and step 5, pass i uses 8*(i+1)*5, that is 40, 80, 120.
            int cannyThreshold = initCannyThreshold * (i + 1);
            int tempCannyThreshold = cannyThreshold * cannyThresholdStep;
            Imgproc.Canny(grayMat, cannyMat, initCannyThreshold, tempCannyThreshold, 3, canny);
            // A 2x2 rectangular dilation thickens edges, so one-pixel breaks do not split an
            // outline into separate contours.
            if (useCannyDilate) {
                Imgproc.dilate(cannyMat,
                        cannyMat,
                        Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2)),
                        new Point(-1, -1),
                        1);
            }
            saveDebugImage((stepIndex++) + "_cannyMat.png", cannyMat);

            List<List<Point>> contours = findContours(cannyMat);
            debugLog.log(String.format("在thresh的范围%d-%d找到了点的数量---%d", initCannyThreshold, tempCannyThreshold, contours.size()));
            // Candidates from every pass are pooled before one best quad is chosen.
            quadrilaterals.addAll(contours);
        }
        List<Point> result = OpenCvUtils.findBestQuad(quadrilaterals);
        if (result != null && !result.isEmpty()) {
            // Corners are reordered only when a non-empty quad was chosen; sortCorners expects
            // exactly four.
            result = sortCorners(result);
        }
        return new Pair<>(result, cannyMat);
    }

    private List<List<Point>> findCandidates(Mat src) {
        saveDebugImage("1_src.png", src);

        double workWidth2 = Math.pow((Math.min(src.width(), src.height()) / 3), 2);

        //result
        List<List<Point>> quadrilaterals = new ArrayList<>();

        Mat blur = new Mat();
        Imgproc.GaussianBlur(src, blur, new Size(WORK_SIZE / 23, WORK_SIZE / 23), 0);
        saveDebugImage("2_blur.png", blur);

        Mat channel = new Mat(src.rows(), src.cols(), CvType.CV_8UC1);
        Mat gray = new Mat();
        int index = 3;
        for (int c = 0; c < 3; c++) {
            int[] ch = {c, 0};
            List<Mat> src_list = new ArrayList<>();
            src_list.add(blur);

            List<Mat> dst_list = new ArrayList<>();
            dst_list.add(channel);
            Core.mixChannels(src_list, dst_list, new MatOfInt(ch));
            saveDebugImage((index++) + "_channel.png", channel);

            for (int thresh = 0; thresh < 3; thresh++) {
                if (thresh == 0) {
                    Imgproc.Canny(channel, gray, 6, 12, 3, false);
                    Imgproc.dilate(gray, gray, new Mat(), new Point(-1, -1), 1);
                    saveDebugImage((index++) + "_Canny.png", gray);
                } else {
                    Imgproc.threshold(channel, gray, (thresh + 1) * 255 / 4, 255, Imgproc.THRESH_BINARY);
                    saveDebugImage(index++ + "_threshold.png", gray);
                }
                List<List<Point>> contours = findContours(gray);
                quadrilaterals.addAll(contours);
            }
        }

        //Release mat
        gray.release();
        channel.release();
        blur.release();
        return quadrilaterals;
    }

    /**
     * 查找边缘集合
     */
    private List<List<Point>> findContours(Mat src) {
        // RETR_LIST returns every contour without nesting, and CHAIN_APPROX_SIMPLE keeps only
        // segment end points. Contours that approxQuad rejects are dropped, so the result may be
        // empty.
        List<List<Point>> quadrilaterals = new ArrayList<>();
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(src, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        debugLog.log("findContours的数量" + contours.size());
        for (MatOfPoint contour : contours) {
            // The float-point overloads of arcLength and approxPolyDP are used, hence the
            // conversion to CV_32FC2 before wrapping in MatOfPoint2f.
            contour.convertTo(contour, CvType.CV_32FC2);

            SizeD originalSize = new SizeD(src.width(), src.height());
            MatOfPoint2f mat = new MatOfPoint2f(contour);
            List<Point> quadrilateral = approxQuad(originalSize, mat);
            if (quadrilateral != null && !quadrilateral.isEmpty()) {
                quadrilaterals.add(quadrilateral);
            }
        }
        return quadrilaterals;
    }

    /**
     * 校验是否是四边形
     */
    private List<Point> approxQuad(SizeD originalSize, MatOfPoint2f mat) {
        // Simplifies the contour with a tolerance of 2% of its closed perimeter, so a 400-pixel
        // outline tolerates 8 pixels of deviation.
        MatOfPoint2f approxCurve = new MatOfPoint2f();
        double peri = Imgproc.arcLength(mat, true);
        Imgproc.approxPolyDP(mat, approxCurve, peri * 0.02, true);

        //result
        List<Point> points = new ArrayList<>(approxCurve.toList());

        //关键点，顶点的给个最小值
        if (points.size() < 4) {
            return null;
        }
        double area = Math.abs(Imgproc.contourArea(approxCurve));
        // The area floor is a square whose side is a quarter of the shorter image side: 64*64 =
        // 4096 for a 256x256 image, and quads no larger are rejected.
        double workWidth2 = Math.pow((Math.min(originalSize.width, originalSize.height) / 4.0), 2);
        if (area <= workWidth2) {
            return null;
        }
        // reduceVertices removes points from this list in place, starting with a gap tolerance of
        // 5% of the perimeter.
        List<Point> quad = reduceVertices(points, 5);
        if (quad.size() == 4 && OpenCvUtils.isValidQuad(quad.toArray(new Point[0])) && !touchesBorder(originalSize, quad)) {
            double maxCosine = 0;
            // j = 2..4 measures the angle at vertices 1, 2 and 3, each between its two neighbours;
            // vertex 0 is not checked.
            for (int j = 2; j < 5; j++) {
                double cosine = Math.abs(
                        cosineAngle(quad.get(j % 4), quad.get(j - 2), quad.get(j - 1)));
                maxCosine = Math.max(maxCosine, cosine);
            }
            double maxAngleCosine = 0.3;
            // An absolute cosine below 0.3 means every checked angle lies between about 72.5 and
            // 107.5 degrees.
            if (maxCosine < maxAngleCosine) {
                return quad;
            }
        }
        return null;
    }

    /**
     * Reduce vertices by small distance
     */
    private static List<Point> reduceVertices(List<Point> quad, int arcError) {
        // Only lists longer than four are changed. Walking from index 1 to the second-to-last
        // point, a point closer to its predecessor than arcError percent of the perimeter is
        // removed and the same index is checked again. The first point is never removed and the
        // last is never tested.
        if (quad.size() > 4) {
            double perimeter = Imgproc.arcLength(new MatOfPoint2f(quad.toArray(new Point[0])), true);
            for (int cnt = 0; cnt != quad.size() - 1 && quad.size() != 4; ) {
                Point point1 = quad.get(cnt);
                if (cnt != 0) {
                    Point point2 = quad.get(cnt - 1);
                    double distance = Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
                    if (distance < 0.01 * perimeter * arcError) {
                        if (quad.size() > 4) {
                            quad.remove(cnt);
                            continue;
                        }
                    }
                }
                cnt += 1;
            }
            // Use arcLength with another arc length
            if (quad.size() > 4) {
                // If more than four points remain, the walk repeats with a tolerance one percent
                // larger, for example 6% after 5%.
                return reduceVertices(quad, arcError + 1);
            }
            return quad;
        } else {
            return quad;
        }
    }

    /**
     * 计算出两个四边形边的cos(θ)值
     */
    static double cosineAngle(Point p1, Point p2, Point p0) {
        // Cosine of the angle at p0 between the rays to p1 and p2: their dot product over the
        // product of their lengths. The 1e-10 avoids dividing by zero when a point coincides with
        // p0. For p0 (0,0), p1 (1,0) and p2 (0,1) it gives 0.
        double cos1 = p1.x - p0.x;
        double cos2 = p1.y - p0.y;
        double cos3 = p2.x - p0.x;
        double cos4 = p2.y - p0.y;
        return (cos1 * cos3 + cos2 * cos4) / Math.sqrt((cos1 * cos1 + cos2 * cos2) * (cos3 * cos3 + cos4 * cos4) + 1e-10);
    }

    /**
     * Finds long straight segments with a probabilistic Hough transform and draws each qualifying
     * one in white across the whole image on a color copy, then returns that copy converted back
     * to gray.
     */
    Mat removeLines(Mat src) {
        Mat canny = new Mat();
        Imgproc.cvtColor(src, canny, Imgproc.COLOR_GRAY2BGR);

        //使用Hough变换检查边缘线段
        Mat lines = new Mat();
        // Parameters: 1-pixel and 1-degree resolution, 100 votes, segments at least 100 pixels
        // long, and gaps of up to 10 pixels bridged.
        Imgproc.HoughLinesP(src, lines, 1, Math.PI / 180d, 100, 100, 10);
        double line1 = com.cybezo.cv.tools.Number.toRadians(15.0);
        double line2 = com.cybezo.cv.tools.Number.toRadians(75.0);
        double gradient1 = Math.tan(line1);
        double gradient2 = Math.tan(line2);

        for (int i = 0; i < lines.rows(); i += 1) {
            double[] line = lines.get(i, 0);
            Point p0 = new Point(line[0], line[1]);
            Point p1 = new Point(line[2], line[3]);
            // Only segments at least a seventh of the shorter side are extended; in a 256-pixel
            // image that is about 36.6 pixels.
            if (OpenCvUtils.distance(p0, p1) >= Math.min(src.width(), src.height()) * 1.0f / 7) {
                Point start = new Point(0, 0);
                Point end = new Point(src.width(), src.height());
                if (p0.x - p1.x == 0) {
                    //垂直
                    start.x = p0.x;
                    end.x = p1.x;
                    Imgproc.line(canny, start, end, new Scalar(255, 255, 255), 1);
                } else if (p0.y - p1.y == 0f) {
                    //水平
                    start.y = p0.y;
                    end.y = p1.y;
                    Imgproc.line(canny, start, end, new Scalar(255, 255, 255), 1);
                } else {
                    //倾斜
                    double k = (p0.y - p1.y) / (p0.x - p1.x);
                    double absK = Math.abs(k);
                    // Slanted segments are drawn only when within 15 degrees of horizontal or
                    // vertical: tan 15 is about 0.268 and tan 75 is about 3.73. Their x is solved
                    // at the top and bottom rows.
                    if (absK <= gradient1 || absK >= gradient2) {
                        double b = p0.y - k * p0.x;
                        start.x = (start.y - b) / k;
                        end.x = (end.y - b) / k;
                        Imgproc.line(canny, start, end, new Scalar(255, 255, 255), 1);
                    }
                }
            }
        }
        Mat result = new Mat();
        Imgproc.cvtColor(canny, result, Imgproc.COLOR_BGR2GRAY);
        return result;
    }

    /**
     * Counts corners within 10 pixels of any edge, each corner at most once; three or more counts
     * as touching. In a 256-pixel image that means x or y below 10 or above 246.
     */
    static boolean touchesBorder(SizeD originalSize, List<Point> quad) {
        int touchesCounter = 0;
        for (Point point : quad) {
            if (point.x < 10 || point.x > originalSize.width - 10) {
                touchesCounter += 1;
            } else if (point.y < 10 || point.y > originalSize.height - 10) {
                touchesCounter += 1;
            }
        }
        return touchesCounter >= 3;
    }

    /**
     * 对四个点坐标进行排序。
     */
    static List<Point> sortCorners(List<Point> unsorted) {
        // The size check is an assert, so it is skipped unless assertions are enabled. The input
        // is sorted in place by x; the two leftmost points form the left side, and each side is
        // then ordered by y. Example: (190,230),(5,220),(200,20),(10,10) gives
        // (10,10),(200,20),(190,230),(5,220).
        assert unsorted.size() == 4;
        Collections.sort(unsorted, xComparator);

        List<Point> leftPoints = new ArrayList<>();
        List<Point> rightPoints = new ArrayList<>();
        leftPoints.add(unsorted.get(0));
        leftPoints.add(unsorted.get(1));
        rightPoints.add(unsorted.get(2));
        rightPoints.add(unsorted.get(3));
        Collections.sort(leftPoints, yComparator);
        Collections.sort(rightPoints, yComparator);

        ArrayList<Point> sorted = new ArrayList<>();
        sorted.add(leftPoints.get(0));//top_left
        sorted.add(rightPoints.get(0));//top_right
        sorted.add(rightPoints.get(1));//bottom_right
        sorted.add(leftPoints.get(1));//bottom_left
        return sorted;
    }

    private static Comparator<Point> xComparator = new Comparator<Point>() {
        @Override
        public int compare(Point p1, Point p2) {
            if (p1.x < p2.x) {
                return -1;
            } else if (p1.x == p2.x) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Ascending by y, used to split each side into top and bottom.
     */
    private static Comparator<Point> yComparator = new Comparator<Point>() {
        @Override
        public int compare(Point p1, Point p2) {
            if (p1.y < p2.y) {
                return -1;
            } else if (p1.y == p2.y) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    //------------------------------debug stuff-------------------------------------------

    private void saveDebugImage(String name, Mat mat) {
        //调试图片输出，当前为空实现
    }

}
