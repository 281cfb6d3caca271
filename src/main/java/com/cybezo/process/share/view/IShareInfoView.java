/*
 * View contract for a share's detail screen: a presenter pushes the share, two actor lists, and a
 * final result with proceed and auto-action flags or a network exception.
 */
package com.cybezo.process.share.view;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.net.NetworkException;

import java.util.List;

public interface IShareInfoView extends ViewInterface {
    void showShareProcess(ShareProcess shareProcess);

    void showActors(List<ProcessActor> selfBlockActors, List<ProcessActor> shareActors);

    void onShareInfoResult(ShareProcess shareProcess, boolean toProceed, boolean autoAction, NetworkException exception);
}
