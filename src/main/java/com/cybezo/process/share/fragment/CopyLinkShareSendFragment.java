package com.cybezo.process.share.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.view.IShareOperatorView;

import java.util.List;

/**
 * The "copy link" channel: creates the share link (or asks for its approval first when the item
 * needs one) and puts the link, with its password, on the clipboard. The new share is returned
 * under "process".
 */
public class CopyLinkShareSendFragment extends BaseShareSendFragment implements IShareOperatorView {
    private ShareOperatorPresenter sharePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharePresenter = new ShareOperatorPresenter(getBaseActivity(), this);
    }

    @Override
    void setupViews(View view) {
        viewHolder.setConfirmText(getString(R.string.copy_url));
        viewHolder.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process.description = viewHolder.getMsg();
                if (process.share_link.item.is_need_behavior_review) {
                    sharePresenter.sendApprovalWithoutActors(process, checked);
                } else {
                    sharePresenter.createShareLinkWithFlags(process, false, checked);
                }
            }
        });
    }

    /**
     * The link was created: it is copied and the page ends with the new share.
     */
    @Override
    public void showShareDeleted(ShareProcess created) {
        this.process = created;
        sharePresenter.shareViaChannel(getString(R.string.copy_url), created, null);
        Intent intent = new Intent();
        intent.putExtra("process", created);
        getBaseActivity().setResult(Activity.RESULT_OK, intent);
        if (AppStateManager.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * The approval of the share was asked for.
     */
    @Override
    public void onOperationFinished() {
        MessageToast.showTyped(getContext(), getString(R.string.has_commit_behavior_review), ToastType.info);
        if (AppStateManager.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void removeActor(ProcessActor processActor) {
    }

    @Override
    public void showActorsUpdated(List<ProcessActor> shareActors, List<ProcessActor> todoActors, ShareProcess shareProcess) {
    }

    @Override
    public void showShareUpdated(ShareProcess shareProcess) {
    }

    @Override
    public String getPageTitle() {
        return CopyLinkShareSendFragment.class.getSimpleName();
    }
}
