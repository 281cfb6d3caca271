/*
 * Listens to the shared UploadHelper while registered: register adds a cleanup listener under a
 * tag unique to this presenter, and unregister removes it by that same tag, so each register needs
 * a matching unregister. For each succeeded upload record whose saved path lies in the scan PDF
 * output directory, the local file is deleted and one analytics event is tracked.
 */
package com.cybezo.file.upload;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.tools.FileUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.upload.SimpleUploadListener;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.transfer.NewUploadRecord;

/**
 * While registered, cleans up after uploads of scanned documents (ScanUploadCleanupListener): the
 * local PDF is deleted once uploaded and the upload is tracked.
 */
public class ScanUploadPresenter extends BaseEventPresenter {
    /**
     * The identity hash keeps the tag apart from that of any other instance.
     */
    private final String listenerTag = ScanUploadPresenter.class.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));

    public ScanUploadPresenter(@NonNull BasePageInterface page) {
        super(page);
    }

    public void register() {
        UploadHelper.INSTANCE.addListener(listenerTag, new ScanUploadCleanupListener(this));
    }

    public void unregister() {
        UploadHelper.INSTANCE.removeListener(listenerTag);
    }

    static class ScanUploadCleanupListener extends SimpleUploadListener {
        final ScanUploadPresenter presenter;

        ScanUploadCleanupListener(ScanUploadPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onRecordSucceed(NewUploadRecord newUploadRecord) {
            if (TextUtils.isEmpty(DocumentScan.savePath)) {
                return;
            }
            try {
                // Only files under the scan output directory are deleted; other uploads are left
                // alone.
                if (newUploadRecord.fileSavePath.startsWith(FileUtils.getScanOutputDir(this.presenter.getContext(), new String[]{"pdf"}))) {
                    SystemHelper.deleteFile(newUploadRecord.fileSavePath);
                    // A target_file_id other than -1 counts as a new version of an existing file;
                    // -1 counts as a new file.
                    if (newUploadRecord.target_file_id != -1) {
                        AnalysisManager.trackEvent(this.presenter.getContext(), EventType.Document_scan_upload_new_version_success);
                        return;
                    }
                    AnalysisManager.trackEvent(this.presenter.getContext(), EventType.Document_scan_upload_file_success);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
