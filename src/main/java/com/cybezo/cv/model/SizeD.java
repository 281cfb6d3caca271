package com.cybezo.cv.model;

/**
 * A width and height in pixels, kept as doubles for the detection math.
 */
public class SizeD {
    public final double width;
    public final double height;

    public SizeD(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
