package com.cybezo.cv;

import com.cybezo.cv.model.Pair;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import java.util.List;

/**
 * Finds the document on a photo.
 */
public abstract class Scanner {

    /**
     * The four corners of the document in src's pixels (top left, top right, bottom right, bottom
     * left), or null when none was found, together with the intermediate image the search ended
     * on, for debugging.
     */
    public abstract Pair<List<Point>, Mat> detectDocument(Mat src);

    /**
     * Frees what the scanner holds; it is not used afterwards.
     */
    public abstract void release();
}
