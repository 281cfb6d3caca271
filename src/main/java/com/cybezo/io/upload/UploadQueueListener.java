package com.cybezo.io.upload;

/**
 * Hears UploadHelper's queue counts after each change and reduces them to two events: the queue
 * got work (onUploadQueueStart) and the queue ran dry (onUploadQueueEnd). Changes that keep the
 * queue busy, or idle, are not reported again.
 */
public abstract class UploadQueueListener {
    private boolean busy;

    public final void onQueueChanged(int waitingCount, int activeCount, int failedCount) {
        UploadQueueConfig config = new UploadQueueConfig(waitingCount, activeCount, failedCount);
        if (config.isBusy() && !busy) {
            busy = true;
            onUploadQueueStart(config);
        } else if (!config.isBusy() && busy) {
            busy = false;
            onUploadQueueEnd(config);
        }
    }

    protected void onUploadQueueStart(UploadQueueConfig config) {
    }

    protected void onUploadQueueEnd(UploadQueueConfig config) {
    }
}
