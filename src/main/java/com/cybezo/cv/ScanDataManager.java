package com.cybezo.cv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cybezo.cv.fragment.BaseScanFragment;
import com.cybezo.cv.fragment.CameraScanFragment;
import com.cybezo.cv.fragment.DotModifyFragment;
import com.cybezo.cv.fragment.ScanPreviewFragment;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.FileUtils;
import com.cybezo.cv.work.PageProcessor;
import com.cybezo.opencv.OpenCvUtils;
import com.cybezo.scan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pages of one scan and the way between the scanner's pages: the camera is the first page;
 * corner editing and the page preview are put over it on the back stack of the host's fragment
 * manager. Observers hear "auto_scan_changed" when the user switches between automatic and manual
 * mode; in automatic mode a photo becomes a page at once, in manual mode its corners are edited
 * first.
 */
public class ScanDataManager extends Observable {
    public static final String AUTO_SCAN_CHANGED = "auto_scan_changed";
    private static final int PDF_PAGE_WIDTH = 595;
    private static final int PDF_IMAGE_MAX_SIDE = 1800;
    private static final int PDF_JPEG_QUALITY = 85;

    private boolean autoScan;
    private final List<ScanInfo> scanInfoList = new ArrayList<>();
    private final ImageLoader imageLoader = new ImageLoader();
    private FragmentManager fragmentManager;
    private int containerId;

    public ScanDataManager(boolean autoScan) {
        this.autoScan = autoScan;
    }

    public void attach(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Shows the camera, unless a page is already there (e.g. after the activity was recreated).
     */
    public void start() {
        if (fragmentManager.findFragmentById(containerId) == null) {
            fragmentManager.beginTransaction().replace(containerId, new CameraScanFragment()).commitAllowingStateLoss();
        }
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    public void setAutoScan(boolean autoScan) {
        if (this.autoScan != autoScan) {
            this.autoScan = autoScan;
            setChanged();
            notifyObservers(AUTO_SCAN_CHANGED);
        }
    }

    // ------------------------------------------------------------------ pages

    public int getPageCount() {
        return scanInfoList.size();
    }

    public ScanInfo getScanInfo(int position) {
        return scanInfoList.get(position);
    }

    public List<ScanInfo> getScanInfoList() {
        return scanInfoList;
    }

    /**
     * Adds a page at the end; returns its position.
     */
    public int addScanInfo(ScanInfo scanInfo) {
        scanInfoList.add(scanInfo);
        return scanInfoList.size() - 1;
    }

    public void removeScanInfo(int position) {
        scanInfoList.remove(position);
    }

    /**
     * Another page may still be added to this document.
     */
    public boolean canAddPage() {
        int max = DocumentScan.getMaxPageCount();
        return max <= 0 || scanInfoList.size() < max;
    }

    public void rotate(ScanInfo scanInfo) {
        scanInfo.setRotateAngle(scanInfo.getRotateAngle().next());
    }

    public String getString(ResType type) {
        Context context = DocumentScan.getContext();
        return context == null ? type.name() : context.getString(type.resId);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    // ------------------------------------------------------------------ pages on screen

    /**
     * Back to the page under the current one.
     */
    public void goBack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * The preview of all pages, at scanInfo's page, directly over the camera.
     */
    public void showPreview(ScanInfo scanInfo) {
        int position = Math.max(0, scanInfoList.indexOf(scanInfo));
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (scanInfoList.isEmpty()) {
            return;
        }
        fragmentManager.beginTransaction()
                .replace(containerId, ScanPreviewFragment.newInstance(position))
                .addToBackStack("preview")
                .commitAllowingStateLoss();
    }

    /**
     * Corner editing of the page at position.
     */
    public void showModify(int position) {
        fragmentManager.beginTransaction()
                .replace(containerId, DotModifyFragment.newInstance(position))
                .addToBackStack("modify")
                .commitAllowingStateLoss();
    }

    /**
     * Leaving the corner editing without keeping it is what its back key does.
     */
    void cancelModify() {
        Fragment current = fragmentManager.findFragmentById(containerId);
        if (!(current instanceof BaseScanFragment) || !((BaseScanFragment) current).handleBackPressed()) {
            goBack();
        }
    }

    /**
     * The corners edited on the page fragment are kept: its page image is made again. A new page
     * becomes part of the document and the camera comes back for the next one; an existing page
     * is shown in the preview.
     */
    void completeModify(Fragment fragment) {
        int position = fragment.getArguments() == null ? -1 : fragment.getArguments().getInt("INDEX", -1);
        if (position < 0 || position >= scanInfoList.size()) {
            goBack();
            return;
        }
        ScanInfo scanInfo = scanInfoList.get(position);
        boolean wasNew = scanInfo.isNew();
        scanInfo.setNew(false);
        imageLoader.load(scanInfo, null);
        if (wasNew) {
            goBack();
        } else {
            showPreview(scanInfo);
        }
    }

    // ------------------------------------------------------------------ the document

    /**
     * Makes one PDF of all pages, each as wide as an A4 page and as high as its image needs, turned
     * as shown. The host is told on the main thread.
     */
    public void createDocument(final Context context, final ScanDataInterface host) {
        final List<ScanInfo> pages = new ArrayList<>(scanInfoList);
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        host.showLoading(true, context.getString(R.string.scan_creating_pdf));
        imageLoader.executor.execute(new Runnable() {
            @Override
            public void run() {
                String path = null;
                Exception error = null;
                try {
                    path = writePdf(appContext, pages);
                } catch (Exception e) {
                    error = e;
                }
                final String result = path;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.showLoading(false, null);
                        if (failure != null) {
                            failure.printStackTrace();
                            host.showMessage(appContext.getString(R.string.scan_create_pdf_failed));
                        } else {
                            host.onPdfCreated(result);
                        }
                    }
                });
            }
        });
    }

    static String writePdf(Context context, List<ScanInfo> pages) throws IOException {
        if (pages.isEmpty()) {
            throw new IOException("no page");
        }
        PdfDocument document = new PdfDocument();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        try {
            for (int i = 0; i < pages.size(); i++) {
                ScanInfo info = pages.get(i);
                String imagePath = PageProcessor.process(info);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = OpenCvUtils.calculateInSampleSize(options.outWidth, options.outHeight,
                        Math.min(options.outWidth, PDF_IMAGE_MAX_SIDE), Math.min(options.outHeight, PDF_IMAGE_MAX_SIDE));
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                if (bitmap == null) {
                    throw new IOException("cannot read " + imagePath);
                }
                int angle = info.getRotateAngle().getValue();
                boolean turned = angle % 180 != 0;
                float shownWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
                float shownHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
                int pageHeight = Math.max(1, Math.round(PDF_PAGE_WIDTH * shownHeight / shownWidth));
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PDF_PAGE_WIDTH, pageHeight, i + 1).create());
                Canvas canvas = page.getCanvas();
                canvas.drawColor(Color.WHITE);
                float scale = PDF_PAGE_WIDTH / shownWidth;
                Matrix matrix = new Matrix();
                matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                matrix.postRotate(angle);
                matrix.postScale(scale, scale);
                matrix.postTranslate(PDF_PAGE_WIDTH / 2f, pageHeight / 2f);
                canvas.drawBitmap(bitmap, matrix, paint);
                document.finishPage(page);
                bitmap.recycle();
            }
            String name = "Scan_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".pdf";
            File out = new File(FileUtils.getScanOutputDir(context, "pdf"), name);
            FileOutputStream stream = new FileOutputStream(out);
            try {
                document.writeTo(stream);
            } finally {
                stream.close();
            }
            return out.getAbsolutePath();
        } finally {
            document.close();
        }
    }

    /**
     * Makes page images in the background, one at a time.
     */
    public static class ImageLoader {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final Handler handler = new Handler(Looper.getMainLooper());

        public interface Callback {
            /**
             * path is the page image, or e tells why it could not be made.
             */
            void onLoaded(ScanInfo scanInfo, String path, Exception e);
        }

        /**
         * Makes the page image of scanInfo unless it is there; callback, if any, hears on the main
         * thread.
         */
        public void load(final ScanInfo scanInfo, final Callback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String path = null;
                    Exception error = null;
                    try {
                        path = PageProcessor.process(scanInfo);
                    } catch (Exception e) {
                        error = e;
                    }
                    if (callback != null) {
                        final String result = path;
                        final Exception failure = error;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(scanInfo, result, failure);
                            }
                        });
                    }
                }
            });
        }
    }
}
