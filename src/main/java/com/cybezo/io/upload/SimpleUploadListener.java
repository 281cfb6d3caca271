package com.cybezo.io.upload;

import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;

/**
 * An UploadListener that sorts the record events by what happened to the upload and ignores
 * them unless a subclass overrides the matching method. onUploadFinished is heard whenever a
 * record leaves the queue for good: after onUploadSucceed, and when it is canceled.
 */
public abstract class SimpleUploadListener implements UploadListener {

    @Override
    public void onRecordAdded(NewUploadRecord record) {
        onUploadWait(record);
    }

    @Override
    public void onRecordUpdated(NewUploadRecord record) {
        onUploadWait(record);
    }

    @Override
    public void onRecordProgress(NewUploadRecord record) {
        onUploadUpdate(record);
    }

    @Override
    public void onRecordStateChanged(NewUploadRecord record) {
        if (UploadState.isPaused(record.getState())) {
            onUploadPaused(record);
        } else if (UploadState.isWaitingForNet(record.getState())) {
            onWaitForNet(record);
        } else {
            onUploadUpdate(record);
        }
    }

    @Override
    public void onRecordSucceed(NewUploadRecord record) {
        onUploadSucceed(record);
        onUploadFinished(record);
    }

    @Override
    public void onRecordFailed(NewUploadRecord record, Exception e) {
        onUploadFailed(record, e);
    }

    @Override
    public void onRecordRemoved(NewUploadRecord record) {
        onUploadFinished(record);
    }

    /**
     * The record is queued and waits for its turn.
     */
    public void onUploadWait(NewUploadRecord record) {
    }

    /**
     * The record started or moved on.
     */
    public void onUploadUpdate(NewUploadRecord record) {
    }

    public void onUploadPaused(NewUploadRecord record) {
    }

    public void onWaitForNet(NewUploadRecord record) {
    }

    public void onUploadSucceed(NewUploadRecord record) {
    }

    public void onUploadFailed(NewUploadRecord record, Exception e) {
    }

    /**
     * The record left the queue, uploaded or canceled.
     */
    public void onUploadFinished(NewUploadRecord record) {
    }
}
