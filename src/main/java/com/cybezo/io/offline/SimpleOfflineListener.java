/*
 * Each of the ten OfflineListener callbacks gets an empty body; the class is abstract, so a
 * subclass must be written, and it need only override the record events it reacts to.
 */
package com.cybezo.io.offline;

import com.cybezo.model.transfer.NewOfflineRecord;

/**
 * An OfflineListener that ignores every event; subclasses override the ones they show.
 */
public abstract class SimpleOfflineListener implements OfflineListener {
    @Override
    public void onRecordUpdated(NewOfflineRecord record) {
    }

    @Override
    public void onReadyForOffline(NewOfflineRecord record) {
    }

    @Override
    public void onPreviewGenerating(NewOfflineRecord record) {
    }

    @Override
    public void onDownloadProgress(NewOfflineRecord record) {
    }

    @Override
    public void onEncryptProgress(NewOfflineRecord record) {
    }

    @Override
    public void onSucceed(NewOfflineRecord record) {
    }

    /**
     * A subclass that shows errors must override this; by default the exception is dropped without
     * being logged.
     */
    @Override
    public void onFailed(NewOfflineRecord record, Exception e) {
    }

    @Override
    public void onPaused(NewOfflineRecord record) {
    }

    @Override
    public void onCanceled(NewOfflineRecord record) {
    }

    @Override
    public void onWaitForNet(NewOfflineRecord record) {
    }
}
