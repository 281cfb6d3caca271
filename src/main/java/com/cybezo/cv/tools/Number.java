package com.cybezo.cv.tools;

/**
 * Angle helpers of the detection code.
 */
public final class Number {

    private Number() {
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }
}
