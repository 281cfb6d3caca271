/*
 * Builds and sends an item's share link to a third-party channel, or edits, reopens or submits it
 * for review, depending on the channel and link settings. The fields it works on (channel,
 * process, item, enterprise, checked, viewHolder, folderChildCount) are inherited. The confirm
 * button hands the work to ShareOperatorPresenter, whose results come back through the
 * IShareOperatorView callbacks here. An open-share link then goes through a ShareV2Alert whose
 * choice returns in onConfirm. Otherwise the link is sent through the channel, and the updated
 * process is passed back to the calling activity as its result.
 */
package com.cybezo.process.share.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.access.Access;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.ShareV2Alert;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.view.IShareOperatorView;

import java.util.List;
import java.util.Objects;

public class ThirdPartyShareSendFragment extends BaseShareSendFragment implements ShareV2Alert.onPositiveListener, IShareOperatorView {

    ShareOperatorPresenter sharePresenter;
    /**
     * Counts how many times showShareDeleted has shown the open-share alert for this fragment
     * instance; it is never reset here.
     */
    private int alertCount = 0;

    @Override
    public String getPageTitle() {
        return ThirdPartyShareSendFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this fragment as its view, so its results arrive in the callbacks
        // below.
        sharePresenter = new ShareOperatorPresenter(getBaseActivity(), this);
    }

    @Override
    void setupViews(View view) {
        // The confirm label follows the channel: Save for editing a link, the open-link text for
        // reopening one, and Share for everything else.
        if (channel.equals(getString(R.string.edit_share_link))) {
            viewHolder.setConfirmText(getString(R.string.save));
        } else if (channel.equals(getString(R.string.open_share_link))) {
            viewHolder.setConfirmText(getString(R.string.open_share_link));
        } else {
            viewHolder.setConfirmText(getString(R.string.share));
        }
        viewHolder.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed message is copied into the process before any branch, so every request
                // below carries it.
                process.description = viewHolder.getMsg();
                if (channel.equals(getString(R.string.edit_share_link))) {
                    sharePresenter.editShareLink(process);
                } else if (channel.equals(getString(R.string.open_share_link))) {
                    // Reopening a link is an edit with is_closed cleared, sent through the same
                    // editShareLink call.
                    process.is_closed = false;
                    sharePresenter.editShareLink(process);
                } else if (process.share_link.item.is_need_behavior_review) {
                    sharePresenter.sendApprovalWithoutActors(process, checked);
                } else {
                    performShare();
                }
            }
        });
    }

    /**
     * Only an open-share folder is limited by the enterprise's open_share_max_file_count; every
     * other item creates its link at once.
     */
    final void performShare() {
        if (item.isFolder() && process.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
            // The limit is strict: with a maximum of 500, a folder of 501 files is refused with a
            // toast and no request, while 500 files goes ahead.
            if (folderChildCount != null && folderChildCount.file_count > enterprise.open_share_max_file_count) {
                MessageToast.showText(activity, getString(R.string.share_v2_over_max_count_format, enterprise.open_share_max_file_count));
                return;
            }
            if (folderChildCount != null) {
                sharePresenter.createShareLinkWithFlags(process, false, checked);
            } else {
                // When the child count is not loaded yet, it is queried first and the limit is
                // checked again in the callback before creating the link.
                queryFolderChildCount(resp -> {
                    if (resp != null) {
                        if (folderChildCount != null && folderChildCount.file_count > enterprise.open_share_max_file_count) {
                            MessageToast.showText(activity, getString(R.string.share_v2_over_max_count_format, enterprise.open_share_max_file_count));
                            return;
                        }
                        sharePresenter.createShareLinkWithFlags(process, AppDataCache.getUserInfo().is_wechat_app_share_enabled && channel.equals(getString(R.string.wechat)), checked);
                    } else {
                        // A null response means the count could not be checked, so no link is
                        // created.
                        MessageToast.showResText(activity, R.string.share_v2_over_check_failure);
                    }
                });
            }
        } else {
            // The second flag is true only when the user has WeChat app sharing enabled and the
            // chosen channel is WeChat.
            sharePresenter.createShareLinkWithFlags(process, AppDataCache.getUserInfo().is_wechat_app_share_enabled && channel.equals(getString(R.string.wechat)), checked);
        }
    }

    /**
     * Only sets the activity result under the "process" extra with RESULT_OK; callers close the
     * page themselves afterwards.
     */
    final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("process", process);
        getBaseActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onOperationFinished() {
        // Back navigation is skipped when the activity is no longer alive, so a late callback does
        // not act on a finished activity.
        MessageToast.showTyped(getContext(), getString(R.string.has_commit_behavior_review), ToastType.info);
        if (AppStateManager.isActivityAlive(getActivity())) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showShareUpdated(ShareProcess process) {

    }

    @Override
    public void showShareDeleted(ShareProcess process) {
        // The returned process replaces the current one, so onConfirm's retry uses it.
        this.process = process;
        if (enterprise.is_open_share_enable && process.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
            alertCount++;
            ShareV2Alert alert;
            // From the tenth alert on, the third argument is true: calls one to nine pass false,
            // and call ten and every later call pass true.
            if (alertCount >= 10) {
                alert = ShareV2Alert.newInstance(this.process, checked, true, true);
                alert.setOnPositiveListener(this);
                alert.show(getChildFragmentManager(), alert.getAlertTag());
            } else {
                alert = ShareV2Alert.newInstance(this.process, checked, false, true);
                alert.setOnPositiveListener(this);
                alert.show(getChildFragmentManager(), alert.getAlertTag());
            }
        } else {
            // Without the open-share alert, the link goes straight to the channel; on success the
            // result is returned and the page closes.
            sharePresenter.shareViaChannel(channel, process, new ThirdPartyRedirect.CybezoShareCallback(getContext(), channel) {
                @Override
                public void onShareSuccess() {
                    MessageToast.showText(getContext(), getString(R.string.share_success));
                    returnResult();
                    if (AppStateManager.isActivityAlive(getActivity())) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public void removeActor(ProcessActor tempActor) {

    }

    @Override
    public void showActorsUpdated(List<ProcessActor> add_actors, List<ProcessActor> delete_actors, ShareProcess process) {
        if (channel.equals(getString(R.string.open_share_link))) {
            MessageToast.showTyped(getContext(), getString(R.string.open_share_link_success), ToastType.info);
        } else {
            MessageToast.showTyped(getContext(), getString(R.string.share_has_updated), ToastType.info);
        }
        this.process = process;
        returnResult();
        // This finishes the activity without the liveness check used elsewhere.
        getActivity().finish();
    }

    @Override
    public void onConfirm(int actionId, ShareProcess process) {
        // Action 2 retries with the process stored by showShareDeleted, while action 1 shares the
        // process passed in by the alert.
        if (actionId == 2) {
            sharePresenter.retryShare(this.process);
        } else if (actionId == 1) {
            sharePresenter.shareViaChannel(channel, process, new ThirdPartyRedirect.CybezoShareCallback(getContext(), channel) {
                @Override
                public void onShareSuccess() {
                    MessageToast.showText(getContext(), getString(R.string.share_success));
                    returnResult();
                    if (AppStateManager.isActivityAlive(getActivity())) {
                        getActivity().onBackPressed();
                    }
                }
            });
        } else {
            // Any other action closes the page; requireNonNull throws if the fragment is no longer
            // attached.
            Objects.requireNonNull(getActivity()).finish();
        }
    }

}
