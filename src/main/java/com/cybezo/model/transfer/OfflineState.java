package com.cybezo.model.transfer;

/**
 * States of an offline (keep on device) record. The constant names are stored in the database
 * through OfflineStateConverter, so they must not be renamed.
 */
public enum OfflineState {
    /** queued, waiting for a free slot */
    wait,
    /** picked up, about to start */
    ready_for_offline,
    /** the server is generating the representation to download */
    preview_generating,
    /** downloading; current/total change */
    download_update,
    /** encrypting the downloaded copy; encrypted changes */
    encrypt_update,
    succeed,
    failed,
    canceled,
    paused,
    /** stopped until a usable network comes back */
    wait_for_net;

    public static boolean isWaiting(OfflineState state) {
        return state == wait;
    }

    public static boolean isReady(OfflineState state) {
        return state == ready_for_offline;
    }

    public static boolean isExecuting(OfflineState state) {
        return state == preview_generating || state == download_update || state == encrypt_update;
    }

    public static boolean isSucceed(OfflineState state) {
        return state == succeed;
    }

    public static boolean isFailed(OfflineState state) {
        return state == failed;
    }

    public static boolean isPaused(OfflineState state) {
        return state == paused;
    }

    public static boolean isWaitingForNet(OfflineState state) {
        return state == wait_for_net;
    }

    /**
     * A finished record is not run again on its own: succeeded, failed, canceled or paused by the
     * user.
     */
    public static boolean isFinished(OfflineState state) {
        return state == succeed || state == failed || state == canceled || state == paused;
    }
}
