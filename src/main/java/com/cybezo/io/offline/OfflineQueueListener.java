package com.cybezo.io.offline;

/**
 * Hears OfflineHelper's queue counts after each change and reduces them to two events: the queue
 * got work (onOfflineQueueStart) and the queue ran dry (onOfflineQueueEnd). Changes that keep
 * the queue busy, or idle, are not reported again.
 */
public abstract class OfflineQueueListener {
    private boolean busy;

    public final void onQueueChanged(int waitingCount, int activeCount) {
        OfflineQueueConfig config = new OfflineQueueConfig(waitingCount, activeCount);
        if (config.isBusy() && !busy) {
            busy = true;
            onOfflineQueueStart(config);
        } else if (!config.isBusy() && busy) {
            busy = false;
            onOfflineQueueEnd(config);
        }
    }

    protected void onOfflineQueueStart(OfflineQueueConfig config) {
    }

    protected void onOfflineQueueEnd(OfflineQueueConfig config) {
    }
}
