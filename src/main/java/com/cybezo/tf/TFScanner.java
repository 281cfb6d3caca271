/*
 * Finds the four corners of a document in an image. The image is resized to 256x256 and run
 * through a TensorFlow edge model, and the edge map is binarized. Hough line segments are
 * intersected pairwise into candidate corners, and nearby corners are merged. The largest
 * acceptable combination of four is scaled back to source coordinates. Model sessions come from a
 * TFSessionCreator pool, each borrowed for one inference. detectDocument times early calls and
 * clears tfEnabled after a run of slow ones; callers read this through isTfEnabled.
 */
package com.cybezo.tf;

import android.content.Context;

import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.Scanner;
import com.cybezo.cv.model.Pair;
import com.cybezo.cv.tools.Debug;
import com.cybezo.opencv.OpenCvUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Point3;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * corner detection based on HED method
 */
public class TFScanner extends Scanner {
    private static final String LOG_TAG = "TFScanner";

    /**
     * Calls counted in warmupCount from 0 up to this value are timed.
     */
    private static final int WARMUP_CALLS = 5;
    /**
     * Number of consecutive slow timed calls that clears tfEnabled.
     */
    private static final int SLOW_STREAK_LIMIT = 3;
    // 单次检测耗时超过该值(ms)计为一次慢检测
    private static final int SLOW_THRESHOLD_MS = 600;
    /**
     * Set at the start of each inference; names that run's debug image folder.
     */
    private long lastInferenceTime;
    /**
     * Prefix counter for debug image names, reset per inference, so the files come out as
     * 1resizeImg.png, 2gray_mat.png and 3after_threshold.png.
     */
    private int stepIndex = 1;
    private Debug debug = new Debug(LOG_TAG);
    //如果需要存储中间图片则设置为true
    private boolean saveDebugImages = false;
    private Context context;
    //使用VGG模型
    private boolean useVggModel = false;

    private static final int INPUT_WIDTH = 256;
    private static final int INPUT_HEIGHT = 256;
    /**
     * Passed to HoughLinesP as the largest gap, in pixels, that is bridged within one segment.
     */
    private static final int MIN_CORNER_SEPARATION = 3;
    private static final int MAX_CORNER_CANDIDATES = 5;
    /**
     * Pixel margin around a segment's bounding box in isNearSegment; isRectangle also compares
     * degree differences against it.
     */
    private static final int BORDER_TOLERANCE_PX = 8;
    /**
     * Intersections whose segment angle difference (mod 180) falls outside 45..135 degrees are not
     * corners; isRectangle also reuses 45 as a degree limit.
     */
    private static final int MIN_CORNER_ANGLE = 45;
    private static final int MAX_CORNER_ANGLE = 135;
    /**
     * Corners closer than this many pixels are merged into their midpoint.
     */
    private static final double CORNER_MERGE_DISTANCE = 6;
    /**
     * Used as a degree tolerance in hasParallelSegment and as a pixel tolerance in isSameLine.
     */
    private static final int LINE_MERGE_TOLERANCE = 5;
    /**
     * In isRectangle, the shorter over the longer of each pair of opposite sides must reach this
     * ratio.
     */
    private static final double MIN_SIDE_RATIO = 0.5;
    /**
     * Minimum Hough segment length; shorter segments are also dropped before intersecting.
     */
    private static final double MIN_SEGMENT_LENGTH = 20;
    private boolean strictQuadCheck = false;//按面积和夹角余弦筛选四边形
    /**
     * Per-channel means, subtracted only when the VGG model is used.
     */
    private float meanR = 123.68f;
    private float meanG = 116.78f;
    private float meanB = 103.94f;


    public TFScanner(Context mgr) {
        this.context = mgr;
        // Creates two sessions of the chosen model up front, so at most two detections run
        // inference at once.
        sessionCreator = new TFSessionCreator(mgr, useVggModel, 2);
    }

    /**
     * Does nothing unless saveDebugImages is set; each inference writes into its own folder named
     * after lastInferenceTime.
     */
    private void saveDebugImage(String fileName, Mat mat) {
        if (!saveDebugImages) return;
        String path2 = DocumentScan.DEBUG_DIR + File.separator + lastInferenceTime + File.separator;
        File f = new File(path2);
        if (!f.exists()) f.mkdirs();
        Imgcodecs.imwrite(path2 + fileName, mat);
    }

    @Override
    public Pair<List<Point>, Mat> detectDocument(Mat src) {

        // Timing covers the whole detectWithModel call, including any wait for a free session.
        long start = System.currentTimeMillis();
        Pair<List<Point>, Mat> result = detectWithModel(src);

        // 前两次调用不计时, 之后连续多次耗时过长则禁用
        synchronized (this) {
            if (warmupCount >= WARMUP_CALLS || !tfEnabled) {
                // 已完成统计或已禁用
            } else {
                if (warmupCount >= 0) {
                    long elapsed = System.currentTimeMillis() - start;
                    if (elapsed > SLOW_THRESHOLD_MS) {
                        slowStreak++;
                    } else {
                        slowStreak = 0;
                    }
                    if (slowStreak >= SLOW_STREAK_LIMIT) {
                        tfEnabled = false;
                    }
                }
                warmupCount++;
            }
        }
        return result;
    }

    @Override
    public void release() {
        // Closes every pooled session.
        sessionCreator.close();
    }

    private Pair<List<Point>, Mat> detectWithModel(Mat src) {

        TensorFlowInferenceInterface inferenceInterface;
        // Spins until a pooled session is free, because acquireSession returns null while all are
        // in use.
        do {
            inferenceInterface = sessionCreator.acquireSession();
        } while (inferenceInterface == null);
        if (inferenceInterface == null) {
            throw new IllegalStateException("can not load model");
        }

        lastInferenceTime = System.currentTimeMillis();

        stepIndex = 0;
        Mat mat2 = new Mat();
        Imgproc.cvtColor(src, mat2, 1);
        int inputWidth = src.cols();
        int inputHeight = src.rows();
        // Scale factors map 256x256 model coordinates back to the source. For example, a 1024x768
        // source gives 4.0 and 3.0, so a corner at (100, 50) becomes (400, 150).
        float widthScale = inputWidth / 1.0f / INPUT_WIDTH;
        float heightScale = inputHeight / 1.0f / INPUT_HEIGHT;
        // input image resize to 256*256
        Mat mat3 = new Mat();
        Imgproc.resize(mat2, mat3, new Size(INPUT_WIDTH, INPUT_HEIGHT));
        saveDebugImage((++stepIndex) + "resizeImg.png", mat3);
        MatOfPoint3f rgb = new MatOfPoint3f();
        if (useVggModel) {
            mat3.convertTo(rgb, CvType.CV_32FC3); //vgg模型用
        } else {
            // The small model takes inputs in 0..1, so pixel values are multiplied by 1/255.
            mat3.convertTo(rgb, CvType.CV_32FC3, 0.003921568859368563);// 1/255
        }
        // Flattened in row-major HWC order, three floats per pixel, to match the NHWC shape fed
        // below.
        float[] inputImg = new float[INPUT_WIDTH * INPUT_HEIGHT * 3];
        Point3[] rgbList = rgb.toArray();
        for (int i = 0; i < rgbList.length; i++) {
            Point3 rgbVal = rgbList[i];

            if (useVggModel) {
                //VGG模型用, 减去均值
                inputImg[i * 3 + 0] = (float) rgbVal.x - meanR;
                inputImg[i * 3 + 1] = (float) rgbVal.y - meanG;
                inputImg[i * 3 + 2] = (float) rgbVal.z - meanB;

            } else {

                inputImg[i * 3 + 0] = (float) rgbVal.x;
                inputImg[i * 3 + 1] = (float) rgbVal.y;
                inputImg[i * 3 + 2] = (float) rgbVal.z;
            }
        }
        int outW = 256;
        int outH = 256;
        float[] prob = new float[outW * outH];
        long[] hed_input_shape = {1, INPUT_WIDTH, INPUT_HEIGHT, 3};  //输入格式NHWC

        inferenceInterface.feed("hed_input", inputImg, hed_input_shape);// 输入名称为"hed_input"的input
        //使用小模型用
        if (!useVggModel) {
            boolean[] is_training = {false};
            inferenceInterface.feed("is_training", is_training);
        }
        String loss_name1 = "hed/dsn_fuse/conv2d/BiasAdd";
        String[] loss_name = {loss_name1};
        inferenceInterface.run(loss_name);// 输出名称为"hed/dsn_fuse/conv2d/BiasAdd"的输出
        inferenceInterface.fetch(loss_name1, prob);

        // The session is handed back right after the fetch so another thread can use it; the rest
        // of the work reads only the copied probabilities.
        sessionCreator.releaseSession(inferenceInterface); //推断结束, 归还接口

        // The 65536 probabilities become a 256x256 single-channel float image, one row per 256
        // values.
        Mat canny = new MatOfFloat(prob).reshape(1, outH);

        Mat m = new Mat();
        // Scaling by 255 while converting to 8-bit maps probabilities 0..1 to 0..255 and saturates
        // values outside that range.
        canny.convertTo(m, CvType.CV_8UC1, 255.0);
        saveDebugImage((++stepIndex) + "gray_mat.png", m);

        Mat m2 = new Mat();

        // Binarizes the edge map: pixels above 128 become 255, all others 0.
        Imgproc.threshold(m, m2, 128.0, 255.0, 0);
        List<Point> corners = findQuadCorners(m2);

        // findQuadCorners returns null when no quad qualifies, and that null is passed on to the
        // caller.
        if (corners != null) {
            for (Point p : corners) {
                p.x = p.x * widthScale;
                p.y = p.y * heightScale;
            }
        }
        saveDebugImage((++stepIndex) + "after_threshold.png", m2);

        Mat debugHed = m2;
        // Only when debugging is on is the returned image resized to follow the source aspect
        // ratio at two thirds size. For example, scales 4.0 and 3.0 give about 227.6 x 170.7.
        if (Debug.isEnabled()) {
            Mat mat4 = new Mat();
            Size raw2HedProportionSize = new Size(m2.width(), m2.height());
            if (widthScale > heightScale) {
                raw2HedProportionSize.width = raw2HedProportionSize.width * (widthScale / heightScale) / 1.5;
                raw2HedProportionSize.height = raw2HedProportionSize.height / 1.5;
            } else {
                raw2HedProportionSize.height = raw2HedProportionSize.height * (heightScale / widthScale) / 1.5;
                raw2HedProportionSize.width = raw2HedProportionSize.width / 1.5;
            }
            Imgproc.resize(m2, mat4, raw2HedProportionSize);
            debugHed = mat4;
        }
        return new Pair<List<Point>, Mat>(corners, debugHed);
    }

    /**
     * Works on the 256x256 binary map and returns four points ordered top-left, top-right,
     * bottom-right, bottom-left, or null. Every combination of four merged corners is tried, so
     * the cost grows with the fourth power of their number.
     */
    private List<Point> findQuadCorners(Mat binary) {
        Mat coords = new Mat();
        //在Hed图上计算
        int width = binary.cols();
        int height = binary.rows();
        // 检测线段
        Imgproc.HoughLinesP(binary, coords, 1.0,
                1 * Math.PI / 180, 20, MIN_SEGMENT_LENGTH, MIN_CORNER_SEPARATION);

        // HoughLinesP above searches at 1 pixel and 1 degree resolution and needs 20 votes. It
        // keeps segments of at least MIN_SEGMENT_LENGTH, bridges gaps up to MIN_CORNER_SEPARATION,
        // and each result row holds x1, y1, x2, y2.
        List<Segment> segments = new ArrayList<Segment>(); //线段数组
        for (int i = 0; i < coords.rows(); i++) {
            double[] res = coords.get(i, 0);

            Point start = new Point(res[0], res[1]); //起点
            Point end = new Point(res[2], res[3]);//终点
            Segment s = new Segment(start, end);
            segments.add(s); //线段数组
        }
        List<Pair<RefLine, Segment>> allLines = new ArrayList<Pair<RefLine, Segment>>(); //每条线段都存起来在一个数组
        for (int i = 0; i < segments.size(); i++) {
            Segment s = segments.get(i);
            RefLine line = buildRefLine(s, width, height);//扩充线段
            // Only segments longer than MIN_SEGMENT_LENGTH are kept, each paired with its extended
            // line.
            if (distance(s.start, s.end) > MIN_SEGMENT_LENGTH) {
                allLines.add(new Pair<RefLine, Segment>(line, s));
            }
        }
        List<RefLine> lines = new ArrayList<RefLine>();

        List<Segment> allSegments = new ArrayList<Segment>();
        for (Pair<RefLine, Segment> pair : allLines) {

            RefLine line = pair.first;
            Segment segment = pair.second;
            lines.add(line);
            allSegments.add(segment);
        }

        List<Point> lineSegmentPoints = new ArrayList<Point>();
        List<Corner> corners = new ArrayList<Corner>();
        // Each unordered pair of segments is tried once. An intersection counts only if it lies
        // near both segments, strictly inside the image, and the two directions differ by 45..135
        // degrees mod 180. For example, angles 10 and 100 give 90 and pass, while 10 and 190 give
        // 0 and fail.
        for (int i = 0; i < allSegments.size(); i++) {
            for (int j = i + 1; j < allSegments.size(); j++) { //两两一组求交点
                Segment segment1 = allSegments.get(i);
                Segment segment2 = allSegments.get(j);
                Point p = new Point();
                if (intersect(segment1, segment2, p)) { //判断交点是否在两条线段附近
                    lineSegmentPoints.add(p);
                } else {
                    continue;
                }
                if (p.x <= 0 || p.y <= 0 || p.x >= width || p.y >= height) {  //交点需在图内
                    continue;
                }
                int angle1 = segmentAngle(segment1);
                int angle2 = segmentAngle(segment2);
                int diff = Math.abs(angle1 - angle2) % 180;
                if (diff < MIN_CORNER_ANGLE || diff > MAX_CORNER_ANGLE) {
                    continue;
                }
                Corner corner = new Corner();
                corner.position = p;
                corner.segments = new ArrayList<Segment>();
                corner.segments.add(segment1);
                corner.segments.add(segment2);
                corners.add(corner);
            }
        }
        List<Corner> filterCorners = new ArrayList<Corner>(); // 合并距离过近的角点
        // Each corner merges into the first kept corner within CORNER_MERGE_DISTANCE: that anchor
        // moves to the midpoint and takes both segment lists. Otherwise the corner is kept as a
        // new one. The result therefore depends on list order.
        for (int i = 0; i < corners.size(); i++) {
            Corner corner = corners.get(i);
            if (filterCorners.size() == 0) {
                filterCorners.add(corner);
                continue;
            }
            boolean isMerged = false;
            for (int j = 0; j < filterCorners.size(); j++) {
                Corner anchor = filterCorners.get(j);
                if (OpenCvUtils.distance(corner.position, anchor.position) < CORNER_MERGE_DISTANCE) {
                    Corner mergedCorner = new Corner();
                    mergedCorner.position = new Point((corner.position.x + anchor.position.x) / 2,
                            (corner.position.y + anchor.position.y) / 2);
                    mergedCorner.segments = new ArrayList<Segment>();
                    mergedCorner.segments.addAll(corner.segments);
                    mergedCorner.segments.addAll(anchor.segments);
                    anchor.position = mergedCorner.position;
                    anchor.segments = mergedCorner.segments;
                    isMerged = true;
                    break;
                }
            }
            if (!isMerged) {
                filterCorners.add(corner);
            }
        }

        // At least four merged corners are needed to form a quad.
        if (filterCorners.size() < 4) {
            return null;
        }

        //find the quad
        List<Corner> quad = new ArrayList<Corner>();
        List<Point> maxQuad = new ArrayList<>();
        double maxS = 0;
        // The loop bounds keep first < second < third < fourth, so each combination of four is
        // visited once; for example, 5 corners give 5 combinations.
        for (int first = 0; first <= filterCorners.size() - 4; first++) {
            for (int second = first + 1; second <= filterCorners.size() - 3; second++) {
                for (int third = second + 1; third <= filterCorners.size() - 2; third++) {
                    for (int fourth = third + 1; fourth <= filterCorners.size() - 1; fourth++) {
                        quad.clear();
                        quad.add(filterCorners.get(first));
                        quad.add(filterCorners.get(second));
                        quad.add(filterCorners.get(third));
                        quad.add(filterCorners.get(fourth));
                        // orderCorners returns a new list, so the next clear() empties that list
                        // rather than filterCorners.
                        quad = orderCorners(quad);
                        if (strictQuadCheck) {
                            List<Point> tmpQuad = new ArrayList<>();
                            for (Corner tmpPoint : quad) {
                                tmpQuad.add(tmpPoint.position);
                            }
                            Mat quad_ = Converters.vector_Point2f_to_Mat(tmpQuad);
                            if (OpenCvUtils.isValidQuad(tmpQuad.toArray(new Point[0]))) {
                                // width / 4 is integer division, so a 256-wide map needs an area
                                // of at least 64^2 = 4096 square pixels.
                                double s = Imgproc.contourArea(quad_);
                                //如果面积太小
                                if (s < Math.pow(width / 4, 2)) {
                                    continue;
                                }
                                // Checks the angles at corners 1, 2 and 3 (j = 2, 3, 4 with
                                // wraparound). A cosine magnitude of at most 0.5 means an angle
                                // between 60 and 120 degrees.
                                double maxCos = 0;
                                for (int j = 2; j < 5; j++) {
                                    double cos = Math.abs(cosineAngle(tmpQuad.get(j % 4), tmpQuad.get(j - 2), tmpQuad.get(j - 1)));
                                    maxCos = Math.max(maxCos, cos);
                                }

                                if (maxCos <= 0.5 && s > maxS) {
                                    maxS = s;
                                    maxQuad = tmpQuad;
                                }
                            }
                        } else {
                            // Without the strict check, isRectangle tests segment support and
                            // shape, and then the same minimum area applies.
                            boolean valid = isRectangle(quad, width);
                            if (valid) {
                                List<Point> tmpQuad = new ArrayList<>();
                                for (Corner tmpPoint : quad) {
                                    tmpQuad.add(tmpPoint.position);
                                }
                                double s = Imgproc.contourArea(Converters.vector_Point2f_to_Mat(tmpQuad));
                                if (s < Math.pow(width / 4, 2)) {
                                    continue;
                                }
                                // Of all qualifying quads, the one with the largest area wins.
                                if (s > maxS) {
                                    maxS = s;
                                    maxQuad = tmpQuad;
                                }

                            }
                        }
                    }
                }
            }
        }

        // maxQuad stays empty when no combination qualified.
        if (maxQuad.size() == 4) {
            return maxQuad;
        }
        return null;
    }

    //创建参考线段作用是延长线段：
    static RefLine buildRefLine(Segment s, int maxW, int maxH) {
        // Extends a segment across the image. A vertical segment spans y 0..maxH and a horizontal
        // one spans x 0..maxW. Any other runs from its y-intercept at x=0 to where it reaches
        // y=maxH. For example, (10,20)-(20,40) gives k=2 and b=0, so the line runs from (0,0) to
        // (128,256) when maxH is 256.
        RefLine line = new RefLine();
        if (s.start.x == s.end.x) {
            line.start = new Point();
            line.start.x = s.start.x;
            line.start.y = 0;
            line.end = new Point();
            line.end.x = s.end.x;
            line.end.y = maxH;
        } else if (s.start.y == s.end.y) {
            line.start = new Point();
            line.start.x = 0;
            line.start.y = s.start.y;
            line.end = new Point();
            line.end.x = maxW;
            line.end.y = s.end.y;
        } else {
            double k = (s.start.y - s.end.y) / (s.start.x - s.end.x);
            // b is the y-intercept from the two-point form: for (10,20) and (20,40), (10*40 -
            // 20*20)/(10-20) = 0.
            double b = (s.start.x * s.end.y - s.end.x * s.start.y) / (s.start.x - s.end.x);
            line.start = new Point();
            line.start.x = 0;
            line.start.y = b;
            line.end = new Point();
            line.end.x = (maxH - b) / k;
            line.end.y = maxH;
        }
        return line;
    }

    /**
     * Folds each pair into the first kept pair whose extended line isSameLine reports as equal.
     * The kept segment grows to the extreme endpoints, ordered by x then y, and its line is
     * rebuilt. The kept Pair's fields are overwritten in place.
     */
    static List<Pair<RefLine, Segment>> mergeSimilarLines(List<Pair<RefLine, Segment>> exists, int maxW, int maxH) {
        List<Pair<RefLine, Segment>> merged = new ArrayList<Pair<RefLine, Segment>>();
        for (int i = 0; i < exists.size(); i++) {
            Pair<RefLine, Segment> pair = exists.get(i);
            RefLine l1 = pair.first;
            Segment s1 = pair.second;
            if (merged.size() == 0) {
                merged.add(new Pair<RefLine, Segment>(l1, s1));
                continue;
            }
            boolean isMerged = false;
            for (int j = 0; j < merged.size(); j++) {
                Pair<RefLine, Segment> anchor1 = merged.get(j);
                RefLine l2 = anchor1.first;
                Segment s2 = anchor1.second;
                if (isSameLine(l1, l2)) {
                    ArrayList<Point> candidates = new ArrayList<Point>();
                    candidates.add(s1.start);
                    candidates.add(s1.end);
                    candidates.add(s2.start);
                    candidates.add(s2.end);
                    Collections.sort(candidates, POINT_ORDER);
                    Point first = candidates.get(0);
                    Point last = candidates.get(candidates.size() - 1);
                    Segment mergeSegment = new Segment(first, last);
                    RefLine line = buildRefLine(mergeSegment, maxW, maxH);
                    anchor1.first = line;
                    anchor1.second = mergeSegment;
                    isMerged = true;
                    break;
                }
            }
            if (!isMerged) {
                merged.add(new Pair<RefLine, Segment>(l1, s1));
            }
        }

        return merged;
    }

    /**
     * Two extended lines match when both their start y and end y differ by less than
     * LINE_MERGE_TOLERANCE pixels.
     */
    static boolean isSameLine(RefLine l1, RefLine l2) {
        return Math.abs(l1.start.y - l2.start.y) < LINE_MERGE_TOLERANCE && Math.abs(l1.end.y - l2.end.y) < LINE_MERGE_TOLERANCE;
    }

    /**
     * Works in homogeneous integer coordinates. Each segment's line is the cross product of its
     * endpoints, and the two lines' cross product gives the intersection; a zero third component
     * means parallel lines. Coordinates are truncated to int and the division is integer. For
     * example, (0,0)-(10,0) and (5,-5)-(5,5) give lines (0,10,0) and (-10,0,50), whose product
     * (500,0,100) puts p at (5,0).
     */
    static boolean intersect(Segment s1, Segment s2, Point p) {
        int[] l1 = crossProduct(new int[]{(int) (s1.start.x), (int) (s1.start.y), 1},
                new int[]{(int) (s1.end.x), (int) (s1.end.y), 1});
        int[] l2 = crossProduct(new int[]{(int) (s2.start.x), (int) (s2.start.y), 1},
                new int[]{(int) (s2.end.x), (int) (s2.end.y), 1});

        int[] result = crossProduct(l1, l2);
        if (result[2] == 0) return false;
        p.x = result[0] / result[2];
        p.y = result[1] / result[2];
        // p is written whenever the lines are not parallel, even if the nearness test then fails.
        return isNearSegment(p, s1) && isNearSegment(p, s2);
    }

    /**
     * Standard 3-vector cross product.
     */
    static int[] crossProduct(int[] v1, int[] v2) {
        int[] result = new int[3];
        result[0] = v1[1] * v2[2] - v1[2] * v2[1];
        result[1] = v1[2] * v2[0] - v1[0] * v2[2];
        result[2] = v1[0] * v2[1] - v1[1] * v2[0];
        return result;
    }

    /**
     * Tests p against the segment's bounding box widened by BORDER_TOLERANCE_PX on every side, so
     * nearly horizontal or vertical segments still accept nearby points.
     */
    static boolean isNearSegment(Point p, Segment s) {
        double l = Math.min(s.start.x, s.end.x) - BORDER_TOLERANCE_PX;
        double r = Math.max(s.start.x, s.end.x) + BORDER_TOLERANCE_PX;
        double t = Math.min(s.start.y, s.end.y) - BORDER_TOLERANCE_PX;
        double bo = Math.max(s.start.y, s.end.y) + BORDER_TOLERANCE_PX;
        return p.x >= l && p.x <= r && p.y >= t && p.y <= bo;
    }

    /**
     * Direction from start to end in whole degrees 0..359, with y pointing down. The int cast
     * truncates toward zero before wrapping, so -45.7 becomes 315.
     */
    static int segmentAngle(Segment s) {
        double x1 = s.start.x;
        double x2 = s.end.x;
        double y1 = s.start.y;
        double y2 = s.end.y;
        double dx = x2 - x1;
        double dy = y2 - y1;
        double rad = Math.atan2(dy, dx);
        double degree = (rad * 180) / Math.PI;
        int angle = ((int) degree + 360) % 360;
        assert (angle >= 0);
        assert (angle <= 360);
        return angle;
    }

    /**
     * Sorts the passed list by x in place and takes the two smallest x as the left side. Splitting
     * each side by y gives top-left, top-right, bottom-right, bottom-left in image coordinates.
     */
    static List<Corner> orderCorners(List<Corner> corners) {
        assert (corners.size() == 4);
        //    1--2
        //    |  |
        //    4--3
        Collections.sort(corners, CORNER_X_ORDER);
        List<Corner> left = new ArrayList<Corner>();
        List<Corner> right = new ArrayList<Corner>();
        left.add(corners.get(0));
        left.add(corners.get(1));
        right.add(corners.get(2));
        right.add(corners.get(3));
        Collections.sort(left, CORNER_Y_ORDER);
        Collections.sort(right, CORNER_Y_ORDER);
        List<Corner> result = new ArrayList<Corner>();
        result.add(left.get(0));
        result.add(right.get(0));
        result.add(right.get(1));
        result.add(left.get(1));
        return result;
    }

    /**
     * Accepts four ordered corners when each side runs near-parallel to a segment of both its
     * corners. Opposite sides must also differ in length by at most a factor of two, and each pair
     * of opposite sides must be nearly parallel.
     */
    static boolean isRectangle(List<Corner> corners, int maxWidth) {
        assert (corners.size() == 4);
        Point[] c = new Point[4];
        c[0] = corners.get(0).position;
        c[1] = corners.get(1).position;
        c[2] = corners.get(2).position;
        c[3] = corners.get(3).position;
        Segment s01 = new Segment(c[0], c[1]);
        Segment s12 = new Segment(c[1], c[2]);
        Segment s23 = new Segment(c[2], c[3]);
        Segment s30 = new Segment(c[3], c[0]);
        Segment[] lines = new Segment[] {s01, s12, s23, s30};
        if (!hasParallelSegment(corners.get(0).segments, s01, maxWidth) || !hasParallelSegment(corners.get(1).segments, s01, maxWidth)) {
            return false;
        }
        if (!hasParallelSegment(corners.get(1).segments, s12, maxWidth) || !hasParallelSegment(corners.get(2).segments, s12, maxWidth)) {
            return false;
        }
        if (!hasParallelSegment(corners.get(2).segments, s23, maxWidth) || !hasParallelSegment(corners.get(3).segments, s23, maxWidth)) {
            return false;
        }
        if (!hasParallelSegment(corners.get(3).segments, s30, maxWidth) || !hasParallelSegment(corners.get(0).segments, s30, maxWidth)) {
            return false;
        }
        // For example, opposite sides of 100 and 60 give 0.6 and pass, while 100 and 40 give 0.4
        // and fail. The negated test also rejects the NaN from two zero-length sides.
        double s01Len = distance(c[0], c[1]);
        double s12Len = distance(c[1], c[2]);
        double s23Len = distance(c[2], c[3]);
        double s30Len = distance(c[3], c[0]);
        double occupyLRatio = Math.min(s01Len, s23Len) / Math.max(s01Len, s23Len);
        double occupyRWRatio = Math.min(s12Len, s30Len) / Math.max(s12Len, s30Len);
        if (!(occupyLRatio >= MIN_SIDE_RATIO) || !(occupyRWRatio >= MIN_SIDE_RATIO)) {
            return  false;
        }
        // Top and bottom are both measured right to left, and the two sides both bottom to top, so
        // parallel opposite sides differ by about 0 (mod 90).
        int l0Angle = pointAngle(c[1], c[0]);
        int l1Angle = pointAngle(c[2], c[3]);
        int w0Angle = pointAngle(c[2], c[1]);
        int w1Angle = pointAngle(c[3], c[0]);

        int lAngle = Math.abs(l0Angle - l1Angle);
        int wAngles = Math.abs(w0Angle - w1Angle);

        lAngle = lAngle % 90;
        wAngles = wAngles % 90;
        // One pair of opposite sides must be within 8 degrees and the other within 45. These
        // limits reuse BORDER_TOLERANCE_PX and MIN_CORNER_ANGLE as degrees.
        if (lAngle <= BORDER_TOLERANCE_PX) {
                if (wAngles <= BORDER_TOLERANCE_PX) {
                    return true;
                } else if (wAngles <= MIN_CORNER_ANGLE) {
                    return true;
                }
        } else if (wAngles <= BORDER_TOLERANCE_PX) {
            if (lAngle <= MIN_CORNER_ANGLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Folds the direction difference into 0..45 degrees, so 0 and 178 give 88, then 2, and match.
     * Perpendicular segments match too, since 90 folds to 0.
     */
    static boolean hasParallelSegment(List<Segment> orders, Segment s, int maxWidth) {
        for (int i = 0; i < orders.size(); i++) {
            int angle = Math.abs(segmentAngleDegrees(orders.get(i)) - segmentAngleDegrees(s)) % 90;
            angle = Math.min(angle, 90 - angle);
            if (angle < LINE_MERGE_TOLERANCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same computation as segmentAngle.
     */
    static int segmentAngleDegrees(Segment segment) {
        double dx = segment.end.x - segment.start.x;
        double dy = segment.end.y - segment.start.y;
        double rad = Math.atan2(dy, dx);
        double degree = (rad * 180) / Math.PI;
        int angle = ((int) degree + 360) % 360;
        assert (angle >= 0);
        assert (angle <= 360);
        return angle;
    }

    static double distance(Point p1, Point p2) {
        double x = p1.x - p2.x;
        double y = p1.y - p2.y;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Direction from p1 to p2, computed in the same way as segmentAngle.
     */
    static int pointAngle(Point p1, Point p2) {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double rad = Math.atan2(dy, dx);
        double degree = (rad * 180) / Math.PI;
        int angle = ((int) degree + 360) % 360;
        assert (angle >= 0);
        assert (angle <= 360);
        return angle;
    }

    /**
     * Cosine of the angle at pc between the rays to pa and pb; adding 1e-10 keeps coincident
     * points from dividing by zero.
     */
    static double cosineAngle(Point pa, Point pb, Point pc) {
        double dx1 = pa.x - pc.x;
        double dy1 = pa.y - pc.y;
        double dx2 = pb.x - pc.x;
        double dy2 = pb.y - pc.y;
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * Segment with endpoints in 256x256 map coordinates.
     */
    private static class Segment {
        Point start;
        Point end;

        public Segment() {
        }

        public Segment(Point s, Point e) {
            this.start = s;
            this.end = e;
        }
    }

    /**
     * Segment extended to the image edges by buildRefLine.
     */
    private static class RefLine extends Segment {
        public RefLine() {

        }

        public RefLine(Point s, Point e) {
            super(s, e);
        }
    }

    /**
     * Candidate corner together with the segments that produced it; merging appends the other
     * corner's segments.
     */
    static class Corner {
        Point position;
        List<Segment> segments;

        public Corner() {
        }

        public Corner(Point point, List<Segment> segmentList) {
            this.position = point;
            this.segments = segmentList;
        }
    }

    private TFSessionCreator sessionCreator;
    /**
     * Starts at -2 so the first two calls go untimed; it is updated under this object's lock,
     * together with slowStreak and tfEnabled.
     */
    private int warmupCount = -2;
    /**
     * Cleared after SLOW_STREAK_LIMIT slow timed calls; nothing here sets it back to true.
     */
    private boolean tfEnabled = true;
    private int slowStreak = 0;
    /**
     * Orders by x, then by y.
     */
    private static final Comparator<Point> POINT_ORDER = new Comparator<Point>() {
        @Override
        public int compare(Point o1, Point o2) {
            if (o1.x < o2.x) {
                return -1;
            } else if (o1.x > o2.x) {
                return 1;
            } else if (o1.y < o2.y) {
                return -1;
            } else if (o1.y > o2.y) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public boolean isTfEnabled() {
        return tfEnabled;
    }

    /**
     * Compares x only; ties keep their order because Collections.sort is stable.
     */
    private static final Comparator<Corner> CORNER_X_ORDER = new Comparator<Corner>() {
        @Override
        public int compare(Corner o1, Corner o2) {
            if (o1.position.x < o2.position.x) {
                return -1;
            } else if (o1.position.x > o2.position.x) {
                return 1;
            } else {
                return 0;
            }
        }
    };
    /**
     * Compares y only; ties keep their order in the stable sort.
     */
    private static final Comparator<Corner> CORNER_Y_ORDER = new Comparator<Corner>() {
        @Override
        public int compare(Corner o1, Corner o2) {
            if (o1.position.y < o2.position.y) {
                return -1;
            } else if (o1.position.y > o2.position.y) {
                return 1;
            } else {
                return 0;
            }
        }
    };
}
