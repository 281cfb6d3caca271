package com.cybezo.process.share.view;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;

import java.util.List;

/**
 * Callbacks after operations on a share: delete, remove or update actors, update the share, and
 * finish.
 */
public interface IShareOperatorView extends ViewInterface {
    void showShareDeleted(ShareProcess shareProcess);

    void removeActor(ProcessActor processActor);

    void showActorsUpdated(List<ProcessActor> shareActors, List<ProcessActor> todoActors, ShareProcess shareProcess);

    void showShareUpdated(ShareProcess shareProcess);

    void onOperationFinished();

    /**
     * The share waits for a second approval first; approverNames are the people who approve it.
     * Nothing is shown by default.
     */
    default void showApprovalStarted(String approverNames) {
    }
}
