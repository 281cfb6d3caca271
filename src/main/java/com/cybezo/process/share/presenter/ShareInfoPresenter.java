package com.cybezo.process.share.presenter;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.ProcessApi;
import com.cybezo.api.ShareLinkApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.IShareListView;

import java.util.ArrayList;
import java.util.List;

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
     * Loads one page of the item's share links (process/get_list): page 1 replaces the list,
     * later pages are appended. Both pass the number of pages on.
     */
    public void createShareLink(final int page, BaseItem baseItem) {
        NetEngine.request(ShareLinkApi.getShareList(page, baseItem)).enqueue(new NetCallBack<DataTypes.ShareListResponse>() {
            @Override
            public void onSuccess(DataTypes.ShareListResponse response) {
                List<ShareProcess> shares = response.processes != null ? response.processes : new ArrayList<ShareProcess>();
                if (page <= 1) {
                    shareListView.showShareList(response.page_count, shares);
                } else {
                    shareListView.appendShareList(response.page_count, shares);
                }
            }

            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
    }

    /**
     * Loads a share process by its id (process/get_info).
     */
    public void getShareLink(long share_id) {
        NetEngine.request(ShareLinkApi.getShareProcessInfo(share_id)).enqueue(new NetCallBack<DataTypes.ShareProcessInfoResponse>() {
            @Override
            public void onSuccess(DataTypes.ShareProcessInfoResponse response) {
                shareInfoView.showShareProcess(response.process);
            }

            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
    }

    /**
     * Opens a received share link by its unique name, with the password the user typed (empty for
     * none). The result says whether the shared item may be saved into the user's drive (the link
     * allows downloads) and whether the user can open it in his own space (the item carries his
     * permissions). A required or wrong password comes to the page as an exception.
     */
    public void sendShareLink(String uniqueName, String password) {
        NetEngine.request(ShareLinkApi.getShareLinkInfo(uniqueName, password)).enqueue(new NetCallBack<DataTypes.ShareLinkInfoResponse>() {
            @Override
            public void onSuccess(DataTypes.ShareLinkInfoResponse response) {
                ShareProcess process = response.process;
                DataTypes.SharedLink link = process != null ? process.share_link : null;
                boolean canSave = link != null && link.item != null && !link.disable_download;
                boolean inOwnSpace = link != null && link.item != null && link.item.permissions != null && link.item.permissions.length > 0;
                shareInfoView.onShareInfoResult(process, canSave, inOwnSpace, null);
            }

            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
    }

    /**
     * Loads who a share was sent to (process/get_actor_list): the users who opened it and those
     * who have not yet.
     */
    public void fetchShareProcess(long share_id) {
        NetEngine.request(ProcessApi.getProcessActors(share_id)).enqueue(new NetCallBack<DataTypes.ProcessActorsResponse>() {
            @Override
            public void onSuccess(DataTypes.ProcessActorsResponse response) {
                List<ProcessActor> received = new ArrayList<>();
                List<ProcessActor> pending = new ArrayList<>();
                if (response.process != null) {
                    split(response.process.users, received, pending);
                    split(response.process.groups, received, pending);
                }
                shareInfoView.showActors(received, pending);
            }

            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
    }

    private static void split(List<ProcessActor> actors, List<ProcessActor> received, List<ProcessActor> pending) {
        if (actors == null) {
            return;
        }
        for (ProcessActor actor : actors) {
            if (actor.hasFinished) {
                received.add(actor);
            } else {
                pending.add(actor);
            }
        }
    }

    /**
     * Opens the folder that holds item on the main page. An item without a path, which the user
     * cannot reach in his spaces, opens its space read-only instead.
     */
    public void gotoItemLocation(BaseItem item) {
        // The last entry of `path` is the folder that gets opened. If `path` is empty and
        // `full_space` is null, nothing happens.
        if (item.path != null && item.path.size() > 0) {
            // The wait message is tagged so it can be dismissed once the folder arrives.
            LoadingBuilder.builder().message(getStringRes(R.string.please_wait_with_ending)).build()
                    .show(getPage().getSupportFragmentManager(), "goto_folder_list");
            ItemOperatorHelper.getInstance(getContext()).getFolder(item.path.get(item.path.size() - 1).id, new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
                @Override
                public void onSuccess(FolderItem folder) {
                    LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), "goto_folder_list");
                    CybezoRedirector.openMainPageAtLocation(getContext(), new SpaceLocation(folder));
                }

                @Override
                public void onError(Exception e) {
                    LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), "goto_folder_list");
                    handleError(e);
                }
            });
        } else if (item.full_space != null) {
            CybezoRedirector.openNoPermissionFolderBrowser(getContext(), new SpaceLocation(item.full_space));
        }
    }
}
