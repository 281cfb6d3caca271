package com.cybezo.io.offline;

/**
 * The offline queue's counts at the moment an OfflineQueueListener hears of a change.
 */
public class OfflineQueueConfig {
    private final int waitingCount;
    private final int activeCount;

    public OfflineQueueConfig(int waitingCount, int activeCount) {
        this.waitingCount = waitingCount;
        this.activeCount = activeCount;
    }

    /**
     * Records queued and not started yet.
     */
    public int getWaitingCount() {
        return waitingCount;
    }

    /**
     * Records downloading, about to start, or waiting for the network.
     */
    public int getActiveCount() {
        return activeCount;
    }

    /**
     * True while any record still has to be downloaded.
     */
    public boolean isBusy() {
        return waitingCount + activeCount > 0;
    }

    @Override
    public String toString() {
        return "OfflineQueueConfig{waiting=" + waitingCount + ", active=" + activeCount + '}';
    }
}
