/*
 * A test screen that runs document edge detection on a single image file. onCreateView shows the
 * file as a bitmap and starts a thread running detectWorker. The worker loads the file with
 * OpenCV, scales it to the screen width, and runs both the Java OpenCVScanner and the native
 * OpenCVHelper.process. It then passes the sorted corner points to the overlay view. A toast
 * posted through the main-thread Handler reports whether any edge was found, and onDestroy stops
 * the worker.
 */
package com.cybezo.cv.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybezo.cv.tools.Debug;
import com.cybezo.cv.view.ScanInfoView;
import com.cybezo.cv.work.Worker;
import com.cybezo.opencv.OpenCVHelper;
import com.cybezo.opencv.OpenCVScanner;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.scan.R;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class StaticScanFragment extends BaseScanFragment {

    String filePath;
    private ImageView imageView;
    ScanInfoView scanInfoView;
    Handler handler;
    private Thread detectThread;
    Worker detectWorker = new Worker() {

        @Override
        public void doWork() {
            // Flag 1 makes imread load the image as three-channel color.
            Mat mat = Imgcodecs.imread(filePath, 1);
            Activity activity = getActivity();
            // The thread can outlive the fragment's attachment, so with no activity the native Mat
            // is freed and the work ends.
            if (activity == null) {
                mat.release();
                return;
            }
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            double screenWidth = display.getWidth();
            double screenHeight = display.getHeight();

            Mat newMat = new Mat();
            // The image is resized to screen width with its aspect ratio kept. Example: a
            // 3000x4000 image on a 1080px-wide screen gives a scale of 0.36 and a height of 1440.
            double scale = screenWidth / mat.cols();
            double newHeight = mat.rows() * scale;
            Size dsize = new Size(screenWidth, newHeight);
            Imgproc.resize(mat, newMat, dsize);
            // Mat memory is native and not reclaimed by the garbage collector, so the original is
            // released as soon as the resized copy exists.
            mat.release();
            mat = newMat;
            checkStopped();
            Debug debug = new Debug(StaticScanFragment.class.getSimpleName());
            debug.start("java find squares");
            OpenCVScanner scanner = new OpenCVScanner();
            final List<Point> points = scanner.detectDocument(mat).first;
            debug.end("java find squares");

            // The native pass is timed with the same Debug instance under its own label.
            debug.start("cpp find squares");
            OpenCVHelper.process(mat);
            debug.end("cpp find squares");
            mat.release();

            checkStopped();

            // The points are in the coordinates of the resized, screen-width image; the call runs
            // on the worker thread.
            scanInfoView.setPoints(OpenCvUtils.sortPoints(points), 1);

            // Captured as final for the runnable; the toast is shown through the handler on the
            // thread that created it.
            final boolean empty = points.isEmpty();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), empty ? "没找到边缘" : "找到了边缘", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    public static Fragment newInstance(String staticFile) {
        Bundle args = new Bundle();
        args.putString("static_file", staticFile);
        Fragment staticScanFragment = new StaticScanFragment();
        staticScanFragment.setArguments(args);
        return staticScanFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native library is loaded before the worker can call into it.
        OpenCVHelper.loadNativeLibrary();
        filePath = getArguments().getString("static_file");
        // The Handler binds to the thread running onCreate, the main thread, which lets the worker
        // post UI work.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_static_scan, null);
        imageView = (ImageView) rootView.findViewById(R.id.image);
        scanInfoView = (ScanInfoView) rootView.findViewById(R.id.scan_info);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        imageView.setImageBitmap(bitmap);
        // A view creation starts a thread on the worker unless one is still running.
        if (detectThread == null || !detectThread.isAlive()) {
            detectThread = new Thread(detectWorker);
            detectThread.start();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping signals the worker, which checks for it at its checkStopped calls between the
        // resize and detection steps.
        detectWorker.stop();
    }
}
