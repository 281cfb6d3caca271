package com.cybezo.update;

import com.cybezo.model.UpdateResponse;

/**
 * Result of a version check started through {@link UpdateManager#requestUpdate}, delivered on the
 * UI thread (TaskBuilder hands a task's result there).
 */
public interface CybezoUpdateListener {

    /**
     * @param statusCode 0 when the server offers a newer version, 1 when it does not or the check
     *                   failed
     * @param response   the server's answer, null when the check failed
     */
    void onUpdateResult(int statusCode, UpdateResponse response);
}
