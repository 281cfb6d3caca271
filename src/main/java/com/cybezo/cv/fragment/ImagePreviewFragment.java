/*
 * Displays one scan in a zoomable subsampling image view. The ScanInfo arrives as a parcelable
 * argument and can later be swapped with setScanInfo or updated with refreshScanInfo. Each
 * loadImage call stops the previous ImageLoadWorker and starts a new one, which waits for the view
 * to be laid out and reports its size. The worker delivers its bitmap through onBitmapReady, which
 * posts it to the UI thread. After the first load, refreshScanInfo changes only the orientation of
 * the image already shown.
 */
package com.cybezo.cv.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.Debug;
import com.cybezo.cv.view.imgdecoder.ImageSource;
import com.cybezo.cv.view.imgdecoder.SubsamplingScaleImageView;
import com.cybezo.cv.work.ImageLoadWorker;
import com.cybezo.cv.work.Worker;
import com.cybezo.scan.R;

public class ImagePreviewFragment extends BaseScanFragment {
    private View rootView;
    SubsamplingScaleImageView imageView;
    private ScanInfo scanInfo;
    private Worker loadWorker;
    private boolean firstResume = true;
    private boolean imageLoaded = false;

    Debug debug = new Debug(ImagePreviewFragment.class.getSimpleName());
    private ScanDataManager dataManager;

    public static Fragment newInstance(ScanInfo scanInfo) {
        ImagePreviewFragment imagePreviewFragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SCAN_INFO", scanInfo);
        imagePreviewFragment.setArguments(bundle);
        return imagePreviewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        scanInfo = arguments.getParcelable("SCAN_INFO");
        dataManager = ((ScanDataInterface) getActivity()).getScanDataManager();
        // Starts a load through the shared image loader when the fragment is created, before any
        // view exists.
        dataManager.getImageLoader().load(scanInfo, null);

    }

    public ScanInfo getScanInfo() {
        return scanInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_image_preview, null);
            imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.image);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            loadImage();
        }
        firstResume = false;
    }

    /**
     * Replacing the scan requests it from the loader and immediately starts a new display load.
     */
    public void setScanInfo(ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
        dataManager.getImageLoader().load(scanInfo, null);
        loadImage();
    }

    public void refreshScanInfo(ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
        // Once a bitmap has arrived, only the orientation changes; before that, a full load runs
        // and picks up the new angle itself.
        if (imageLoaded) {
            imageView.setOrientation(scanInfo.getRotateAngle().getValue());
        } else {
            loadImage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            imageView.recycle();
        }
        // Stops any load still running; the view's bitmap resources are recycled first.
        if (loadWorker != null) {
            loadWorker.stop();
        }
    }

    private void loadImage() {
        // Stopping the previous worker leaves only the most recent request running.
        if (loadWorker != null) {
            loadWorker.stop();
        }

        loadWorker = new ImageLoadWorker(scanInfo) {
            @Override
            protected void waitForLayout() {
                debug.start("等待imageView绘制");
                if (imageView.getHeight() <= 0 || imageView.getWidth() <= 0) {
                    // wait until the view has been laid out
                    while (imageView.getWidth() <= 0 || imageView.getHeight() <= 0) {
                        checkStopped();
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The worker receives the laid-out view size before it loads.
                setViewSize(imageView.getWidth(), imageView.getHeight());
                debug.end("等待imageView绘制");
            }

            @Override
            public void onImageLoaded(Bitmap result, ScanInfo scanInfo) {
                // A stop check comes before delivery, for workers stopped while decoding.
                checkStopped();
                onBitmapReady(result, scanInfo.getRotateAngle());
            }
        };
        loadWorker.execute();
    }

    /**
     * The flag is set at once, before the posted runnable runs, so a refreshScanInfo in between
     * only reorients. The runnable reads the angle from the scanInfo field at run time, not from
     * the angle parameter, so it reflects any refresh made since.
     */
    final synchronized void onBitmapReady(final Bitmap bitmap, final ScanInfo.Angle angle) {
        imageLoaded = true;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setOrientation(scanInfo.getRotateAngle().getValue());
                imageView.setImage(ImageSource.bitmap(bitmap));
            }
        });
    }
}
