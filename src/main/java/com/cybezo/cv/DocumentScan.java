package com.cybezo.cv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cybezo.cv.model.Pair;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.opencv.OpenCVHelper;
import com.cybezo.opencv.OpenCVScanner;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.tf.TFScanner;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Entry of the document scanner. setup tells it what the device can do, init where to keep its
 * files and how many pages one document may have. Edge detection uses the HED model (TensorFlow)
 * on strong devices and OpenCV's contour search otherwise; where neither can run, a photo's
 * document is the whole photo and the user adjusts the corners.
 */
public class DocumentScan {
    private static final String TAG = "DocumentScan";
    /**
     * Strong enough for the HED model: 4 cores, 3 GB memory and a 64-bit ARM processor.
     */
    private static final int TF_MIN_CPUS = 4;
    private static final long TF_MIN_MEMORY = 3L * 1024 * 1024 * 1024;

    /**
     * Folder of the scanner's files; null before init.
     */
    public static String savePath;
    /**
     * Folder of the detection's debug images.
     */
    public static String DEBUG_DIR;

    private static Context appContext;
    private static boolean useTf = false;
    private static int maxPageCount = 0;
    private static Scanner scanner;
    private static boolean scannerUnavailable = false;

    public interface Callback {
        /**
         * cachePath is the prepared folder, or e tells why it could not be prepared.
         */
        void onResult(String cachePath, Exception e);
    }

    private DocumentScan() {
    }

    public static void setup(SystemHelper.DeviceConfig config) {
        boolean arm64 = false;
        for (String abi : config.supportedAbis) {
            if ("arm64-v8a".equals(abi)) {
                arm64 = true;
            }
        }
        useTf = arm64 && !config.lowRamDevice && config.cpuCount >= TF_MIN_CPUS && config.totalMemory >= TF_MIN_MEMORY;
    }

    /**
     * Prepares the folder path on a worker thread; the callback comes on the main thread.
     * maxPageCount is how many pages one document may have.
     */
    public static void init(Context context, final String path, int maxPageCount, final Callback callback) {
        appContext = context.getApplicationContext();
        savePath = path;
        DEBUG_DIR = new File(path, "debug").getAbsolutePath();
        DocumentScan.maxPageCount = maxPageCount;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(path);
                final Exception error = dir.isDirectory() || dir.mkdirs() ? null : new IOException("cannot create " + path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(error == null ? path : null, error);
                        }
                    }
                });
            }
        }, "DocumentScan-init").start();
    }

    static Context getContext() {
        return appContext;
    }

    /**
     * How many pages one document may have; 0 means no limit.
     */
    public static int getMaxPageCount() {
        return maxPageCount;
    }

    /**
     * The scanner, made at first use; null when no detection can run here (its native libraries
     * are missing).
     */
    private static synchronized Scanner getScanner() {
        if (scanner == null && !scannerUnavailable) {
            try {
                OpenCVHelper.loadNativeLibrary();
                scanner = useTf && appContext != null ? new TFScanner(appContext) : new OpenCVScanner();
            } catch (Throwable e) {
                AppDebug.warn(TAG, "no edge detection: " + e);
                scannerUnavailable = true;
            }
        }
        return scanner;
    }

    /**
     * The document's corners on the photo at path (width x height pixels) as 8 values, or null
     * when none was found and the whole photo is the page.
     */
    public static float[] detect(String path, int width, int height) {
        Scanner current = getScanner();
        if (current == null) {
            return null;
        }
        try {
            Mat mat = Imgcodecs.imread(path, Imgcodecs.IMREAD_COLOR);
            Pair<List<Point>, Mat> result;
            synchronized (DocumentScan.class) {
                current = scanner;
                result = current.detectDocument(mat);
                // the model gave up being fast enough: the contour search takes over
                if (current instanceof TFScanner && !((TFScanner) current).isTfEnabled()) {
                    current.release();
                    scanner = new OpenCVScanner();
                }
            }
            mat.release();
            List<Point> corners = OpenCvUtils.sortPoints(result.first);
            if (corners.size() != 4) {
                return null;
            }
            // the photo was read at its own size, so the corners are photo pixels already
            float[] dots = new float[8];
            for (int i = 0; i < 4; i++) {
                dots[i * 2] = (float) Math.max(0, Math.min(width, corners.get(i).x));
                dots[i * 2 + 1] = (float) Math.max(0, Math.min(height, corners.get(i).y));
            }
            return dots;
        } catch (Throwable e) {
            AppDebug.warn(TAG, "detection failed: " + e);
            return null;
        }
    }
}
