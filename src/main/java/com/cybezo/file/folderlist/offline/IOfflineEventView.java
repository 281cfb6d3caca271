package com.cybezo.file.folderlist.offline;

import com.cybezo.model.transfer.NewOfflineItem;

/**
 * A page that shows whether files are kept offline ("download to local"). OfflineEventPresenter
 * calls it on the main thread when an offline copy starts, moves on, is done, fails or is
 * dropped. Pages override what they show.
 */
public interface IOfflineEventView {
    default void onOfflineStarted(NewOfflineItem item) {
    }

    default void onOfflineUpdate(NewOfflineItem item) {
    }

    default void onOfflineSucceed(NewOfflineItem item) {
    }

    default void onOfflineFailed(NewOfflineItem item, Exception e) {
    }

    default void onOfflineCanceled(NewOfflineItem item) {
    }
}
