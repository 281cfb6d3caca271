package com.cybezo.io.upload;

/**
 * The upload queue's counts at the moment an UploadQueueListener hears of a change.
 */
public class UploadQueueConfig {
    private final int waitingCount;
    private final int activeCount;
    private final int failedCount;

    public UploadQueueConfig(int waitingCount, int activeCount, int failedCount) {
        this.waitingCount = waitingCount;
        this.activeCount = activeCount;
        this.failedCount = failedCount;
    }

    /**
     * Records queued and not started yet.
     */
    public int getWaitingCount() {
        return waitingCount;
    }

    /**
     * Records uploading or waiting for the network.
     */
    public int getActiveCount() {
        return activeCount;
    }

    /**
     * Records that failed and stay in the queue for a retry.
     */
    public int getFailedCount() {
        return failedCount;
    }

    /**
     * True while any record still has to be uploaded; failed records don't count.
     */
    public boolean isBusy() {
        return waitingCount + activeCount > 0;
    }

    @Override
    public String toString() {
        return "UploadQueueConfig{waiting=" + waitingCount + ", active=" + activeCount + ", failed=" + failedCount + '}';
    }
}
