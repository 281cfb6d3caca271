package com.cybezo.io.offline;

import com.cybezo.model.transfer.NewOfflineRecord;

/**
 * What OfflineHelper tells its listeners about each record, on the main thread.
 */
public interface OfflineListener {
    /**
     * The record was queued (again); its state is wait.
     */
    void onRecordUpdated(NewOfflineRecord record);

    /**
     * The record's handler has started.
     */
    void onReadyForOffline(NewOfflineRecord record);

    /**
     * The server is still generating the preview that will be downloaded.
     */
    void onPreviewGenerating(NewOfflineRecord record);

    /**
     * current and total of the record moved on.
     */
    void onDownloadProgress(NewOfflineRecord record);

    /**
     * encrypted (a percent) of the record moved on.
     */
    void onEncryptProgress(NewOfflineRecord record);

    /**
     * The file is downloaded and encrypted at fileSaveIn; the record has left the queue.
     */
    void onSucceed(NewOfflineRecord record);

    void onFailed(NewOfflineRecord record, Exception e);

    void onPaused(NewOfflineRecord record);

    /**
     * The record was taken out of the queue.
     */
    void onCanceled(NewOfflineRecord record);

    /**
     * The record waits until a usable network comes back.
     */
    void onWaitForNet(NewOfflineRecord record);
}
