package com.cybezo.file.copymove;

import com.cybezo.model.space.SpaceLocation;

/**
 * Hears how a copy or move started by ItemCopyMoveEventProcessor goes. Calls come on the main
 * thread.
 */
public interface OnCopyMovUpdateListener {
    /**
     * The server was asked to copy or move items (typed ids) into location; crossStorage is true
     * when the target lies in another storage and the server finishes the work later.
     */
    void onCopyMoveProgress(SpaceLocation location, String[] items, boolean crossStorage);

    /**
     * The items are in location now (for crossStorage: the server has taken the job).
     */
    void onCopyMoveSuccess(SpaceLocation location, String[] items, boolean crossStorage);

    void onCopyMoveError(Exception e);
}
