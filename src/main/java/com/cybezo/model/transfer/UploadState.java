package com.cybezo.model.transfer;

/**
 * States of an upload record. The constant names are stored in the database through
 * UploadStateConverter, so they must not be renamed.
 */
public enum UploadState {
    /** queued, waiting for a free slot */
    wait,
    /** picked up, about to start */
    ready_for_upload,
    /** sending; the progress changes */
    update,
    succeed,
    failed,
    canceled,
    paused,
    /** stopped until a usable network comes back */
    wait_for_net;

    public static boolean isWaiting(UploadState state) {
        return state == wait;
    }

    public static boolean isReady(UploadState state) {
        return state == ready_for_upload;
    }

    public static boolean isExecuting(UploadState state) {
        return state == update;
    }

    public static boolean isSucceed(UploadState state) {
        return state == succeed;
    }

    public static boolean isFailed(UploadState state) {
        return state == failed;
    }

    public static boolean isPaused(UploadState state) {
        return state == paused;
    }

    public static boolean isWaitingForNet(UploadState state) {
        return state == wait_for_net;
    }

    /**
     * A finished record is not run again on its own: succeeded, failed, canceled or paused by the
     * user.
     */
    public static boolean isFinished(UploadState state) {
        return state == succeed || state == failed || state == canceled || state == paused;
    }
}
