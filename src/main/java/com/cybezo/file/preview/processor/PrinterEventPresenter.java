/*
 * Drives printing from outside calls. The caller reports preparation through updateStatus, which
 * shows or closes a cancelable progress dialog on the UI thread. Once the file is on the device,
 * the caller calls print with PrintParams. print checks that the path is a file, then sends a
 * picture as a 4 x 6 inch color photo job through PrintUtil and anything else through PrintManager
 * with PdfFileAdapter, which copies the file unchanged. The preparing flag is shared by the
 * dialog's dismiss listener and dismissLoading, so only a dismissal by the user reaches
 * CancelCallback.
 */
package com.cybezo.file.preview.processor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a file once its preview is ready (PrinterEventProcessor loads it): a picture through the
 * HP print adapter, a document (its PDF preview) through the system print service. While the
 * preview is prepared, a cancelable dialog shows the progress.
 */
public class PrinterEventPresenter extends BaseEventPresenter {
    /**
     * Tag of the progress dialog in the page's fragment manager, used both to show and to dismiss
     * it.
     */
    private static final String LOADING_TAG = "printer_preparing";
    /**
     * A picture is printed 4 x 6 inches, the usual photo size.
     */
    private static final float PHOTO_WIDTH_INCHES = 4f;
    private static final float PHOTO_HEIGHT_INCHES = 6f;

    /**
     * The states updateStatus handles: PROCESSING shows progress, CANCEL closes the dialog, and
     * FAIL closes it and reports the error.
     */
    public enum PreparingStatus {
        PROCESSING,
        CANCEL,
        FAIL
    }

    /**
     * Told when the user cancels the preparation.
     */
    public interface CancelCallback {
        void onPreviewCancel();
    }

    /**
     * What to print: the file, and where its preview lies on the device.
     */
    public static class PrintParams {
        final BaseItem item;
        String localPath;
        String filePath;

        public PrintParams(BaseItem item) {
            this.item = item;
        }

        public PrintParams setLocalPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        public PrintParams setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * A non-empty localPath wins; otherwise filePath is used, which print rejects when it is
         * empty or not an existing file.
         */
        String getPath() {
            return !TextUtils.isEmpty(localPath) ? localPath : filePath;
        }
    }

    /**
     * With no callback set, a user cancel only closes the dialog.
     */
    private CancelCallback cancelCallback;
    /**
     * True while the preparing dialog is up and only the user can close it.
     */
    private boolean preparing;

    public PrinterEventPresenter(@NonNull BasePageInterface page) {
        super(page);
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * @param progress percent done while PROCESSING
     * @param e        why it failed, for FAIL; may be null
     */
    public void updateStatus(final PreparingStatus status, final int progress, @Nullable final Exception e) {
        // Runs on the UI thread whatever thread calls updateStatus, as showing dialogs and toasts
        // requires.
        getPage().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case PROCESSING:
                        // Set before the dialog shows, so its dismiss listener treats a later
                        // dismissal as the user's unless dismissLoading clears the flag first.
                        preparing = true;
                        // Closable with back but not by a touch outside; the message is the print
                        // label followed by the percent, so progress 40 reads as the label and
                        // 40%.
                        LoadingBuilder.builder().type(LoadingBuilder.Type.loading)
                                .message(getStringRes(R.string.print) + " " + progress + "%")
                                .cancelable(true).cancelOnTouchOutside(false)
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Dismissed by the user while preparing: the preview stops.
                                        if (preparing) {
                                            // Cleared before the callback so a repeated dismiss
                                            // can't cancel twice.
                                            preparing = false;
                                            if (cancelCallback != null) {
                                                cancelCallback.onPreviewCancel();
                                            }
                                        }
                                    }
                                })
                                .build().show(getPage().getSupportFragmentManager(), LOADING_TAG);
                        break;
                    case CANCEL:
                        dismissLoading();
                        break;
                    case FAIL:
                        dismissLoading();
                        // A null exception falls back to the generic preview-failed toast.
                        if (e != null) {
                            handleError(e);
                        } else {
                            MessageToast.showText(getContext(), getStringRes(R.string.preview_fail));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Hands the prepared file to the printer.
     */
    public void print(final PrintParams params) {
        getPage().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog closes first, also when the path check below fails.
                dismissLoading();
                String path = params.getPath();
                // A path that is missing or not a regular file shows the failure toast and prints
                // nothing.
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    MessageToast.showText(getContext(), getStringRes(R.string.preview_fail));
                    return;
                }
                String jobName = params.item.getName();
                // Only a FileItem that CybezoFileCache counts as a picture prints as a photo;
                // every other item goes to the PDF path.
                boolean picture = params.item instanceof FileItem && CybezoFileCache.isPictureItem((FileItem) params.item);
                if (picture) {
                    // The asset is sized 4 x 6 inches to match the NA_INDEX_4X6 media of the
                    // attributes below.
                    ImageAsset asset = new ImageAsset(path, ImageAsset.MeasurementUnits.INCHES, PHOTO_WIDTH_INCHES, PHOTO_HEIGHT_INCHES);
                    PrintAttributes attributes = new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.NA_INDEX_4X6)
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .build();
                    PrintUtil.printJob(getPage().getBaseActivity(), new PrintJobData(jobName, asset, attributes));
                } else {
                    PrintManager printManager = (PrintManager) getContext().getSystemService(Context.PRINT_SERVICE);
                    // Null attributes let the print dialog start from its defaults.
                    printManager.print(jobName, new PdfFileAdapter(jobName, path), null);
                }
            }
        });
    }

    private void dismissLoading() {
        // Dismissing here must not count as the user cancelling.
        preparing = false;
        LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), LOADING_TAG);
    }

    /**
     * Prints a PDF file as it is.
     */
    static class PdfFileAdapter extends PrintDocumentAdapter {
        private final String jobName;
        private final String path;

        PdfFileAdapter(String jobName, String path) {
            this.jobName = jobName;
            this.path = path;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // The adapter doesn't read the PDF, so its page count is given as unknown.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            // Layout counts as changed only when the attributes differ from the previous ones,
            // which tells the framework whether the content must be written again.
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            // Both streams close when the block ends, on cancel and on failure too.
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                // Copies in 16 KiB chunks, checking for cancellation before each write.
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }
                    out.write(buffer, 0, read);
                }
                // The whole file is written whatever pages were asked for, so ALL_PAGES is
                // reported.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (Exception e) {
                // Any failure to open, read or write is reported with the exception's message,
                // which may be null.
                callback.onWriteFailed(e.getMessage());
            }
        }
    }
}
