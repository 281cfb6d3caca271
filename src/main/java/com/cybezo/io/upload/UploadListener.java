package com.cybezo.io.upload;

import com.cybezo.model.transfer.NewUploadRecord;

/**
 * What UploadHelper tells its listeners about each record, on the main thread.
 */
public interface UploadListener {
    /**
     * A record new to the queue, in state wait.
     */
    void onRecordAdded(NewUploadRecord record);

    /**
     * A record the queue already held was queued again (a retry or a resume), in state wait.
     */
    void onRecordUpdated(NewUploadRecord record);

    /**
     * current and total of the record moved on, or the server has answered with the file.
     */
    void onRecordProgress(NewUploadRecord record);

    /**
     * The record started, was paused or waits for the network.
     */
    void onRecordStateChanged(NewUploadRecord record);

    /**
     * The file is uploaded (fileItem holds it when known); the record has left the queue.
     */
    void onRecordSucceed(NewUploadRecord record);

    void onRecordFailed(NewUploadRecord record, Exception e);

    /**
     * The record was canceled and taken out of the queue.
     */
    void onRecordRemoved(NewUploadRecord record);
}
