package com.cybezo.process.share.presenter;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.ProcessApi;
import com.cybezo.api.ShareLinkApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.IShareListView;

/**
 * Each constructor sets only one of the two views and leaves the other null. A method must only be
 * called on an instance built with the view it uses.
 */
public class ShareInfoPresenter extends BaseEventPresenter {

    IShareListView shareListView;
    IShareInfoView shareInfoView;

    public ShareInfoPresenter(BasePageInterface pageInterface, IShareListView shareListView) {
        super(pageInterface);
        this.shareListView = shareListView;
    }

    public ShareInfoPresenter(BasePageInterface pageInterface, IShareInfoView shareInfoView) {
        super(pageInterface);
        this.shareInfoView = shareInfoView;
    }

    /**
     * Requests the share list for the item. The list view is updated in `onFinally` on every
     * outcome, but `showResponse` runs only on success.
     */
    public void createShareLink(int share_type, BaseItem baseItem) {
        NetEngine.request(ShareLinkApi.getShareList(share_type, baseItem)).enqueue(new CybezoRequestCallback<ShareResponse>(this) {
            @Override
            public void onFinally() {
                if (shareListView != null) {
                    shareListView.onRefreshFinished(null);
                }
            }

            @Override
            public void onSuccess(final ShareResponse response) {
                // The result is posted through `handler` before the view is touched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shareListView.showResponse(response, null, null);
                    }
                });
            }
        });
    }

    public void getShareLink(long share_id) {
        NetEngine.request(ShareLinkApi.getShareProcessInfo(share_id)).enqueue(new CybezoRequestCallback<DataTypes.ShareProcessInfoResponse>(this) {
            @Override
            public void onSuccess(final DataTypes.ShareProcessInfoResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shareInfoView.showShareProcess(response.process);
                    }
                });
            }
        });
    }

    public void sendShareLink(String share_id, String channel) {
        // Calls the view directly, without posting through `handler`.
        NetEngine.request(ShareLinkApi.getShareLinkInfo(share_id, channel)).enqueue(new CybezoRequestCallback<ShareLinkInfoResponse>(this) {
            @Override
            public void onLogicError(String stateCode, ResponseError errorResponse, String message) {
                showError(getContext(), null, errorResponse, null);
            }

            @Override
            public void onSuccess(ShareLinkInfoResponse response) {
                shareInfoView.showShareLinkInfo(response);
            }
        });
    }

    public void fetchShareProcess(long share_id) {
        NetEngine.request(ProcessApi.getProcessActors(share_id)).enqueue(new CybezoRequestCallback<ProcessActorsResponse>(this) {
            @Override
            public void onSuccess(final ProcessActorsResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shareInfoView.showShareActors(response);
                    }
                });
            }
        });
    }

    public void gotoItemLocation(BaseItem item) {
        // The last entry of `path` is the folder that gets opened. If `path` is empty and
        // `full_space` is null, nothing happens.
        if (item.path != null && item.path.size() > 0) {
            // The wait message is tagged so it can be dismissed once the folder arrives.
            showMessage(getStringRes(R.string.please_wait_with_ending), "goto_folder_list");
            ItemOperatorHelper.getInstance(getContext()).getFolder(item.path.get(item.path.size() - 1).id, new ItemOperatorHelper.IFolderGetListener() {
                @Override
                public void getFile(Folder f) {
                    dismissMessageDialog();
                    CybezoRedirector.openFileBrowser(getContext(), new SpaceLocation(f.space), f);
                }
            });
        } else if (item.full_space != null) {
            CybezoRedirector.openNoPermissionFolderBrowser(getContext(), new SpaceLocation(item.full_space));
        }
    }
}
