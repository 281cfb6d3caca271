package com.cybezo.cv.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cybezo.cv.model.ScanInfo;
import com.cybezo.opencv.OpenCvUtils;

import java.io.IOException;

/**
 * Loads the straightened image of a page, made first if needed, at about the size of the view
 * that shows it. A subclass waits for its view's layout in waitForLayout and passes the size with
 * setViewSize; the image is handed to onImageLoaded on the worker thread.
 */
public abstract class ImageLoadWorker extends Worker {
    private final ScanInfo scanInfo;
    private int viewWidth;
    private int viewHeight;

    public ImageLoadWorker(ScanInfo scanInfo) {
        this.scanInfo = scanInfo;
    }

    /**
     * Waits until the target view has a size, then calls setViewSize. Without it the image is
     * loaded at full size.
     */
    protected void waitForLayout() {
    }

    protected void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public abstract void onImageLoaded(Bitmap result, ScanInfo scanInfo);

    @Override
    public void doWork() {
        waitForLayout();
        checkStopped();
        String path;
        try {
            path = PageProcessor.process(scanInfo);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        checkStopped();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // a page turned a quarter shows its width along the view's height
        int angle = scanInfo.getRotateAngle().getValue();
        boolean turned = angle == 90 || angle == 270;
        int reqWidth = turned ? viewHeight : viewWidth;
        int reqHeight = turned ? viewWidth : viewHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = reqWidth > 0 && reqHeight > 0
                ? OpenCvUtils.calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight) : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        checkStopped();
        if (bitmap != null) {
            onImageLoaded(bitmap, scanInfo);
        }
    }
}
