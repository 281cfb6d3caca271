/*
 * Loads the native "scan-lib" library into the process via System.loadLibrary.
 */
package com.cybezo.opencv;

import org.opencv.core.Mat;

public class OpenCVHelper {
    public static void loadNativeLibrary() {
        System.loadLibrary("scan-lib");
    }

    public static void process(Mat mat) {

    }
}
