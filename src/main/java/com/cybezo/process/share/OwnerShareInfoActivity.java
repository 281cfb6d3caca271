/*
 * Shows the owner's side of one share process as a delegate-driven RecyclerView list, with an
 * action bar whose right button depends on whether the share is valid, closed or expired. The
 * process comes from the intent, or from saved state after recreation, and the adapter's copy is
 * the current one from then on: presenter callbacks (showShareProcess, showActors,
 * showShareUpdated) and results from child screens replace it and stop the loading indicators. For
 * collaborator-access links the process is fetched again so the received and pending actor lists
 * can be filled. Pressing back hands the adapter's process to the caller as the result.
 */
package com.cybezo.process.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.common.logger.Logger;
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.file.folderlist.originversion.HistoryVersionEventPresenter;
import com.cybezo.file.folderlist.originversion.IHistoryVersionEvent;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.NetworkException;
import com.cybezo.process.collection.delegate.TabLayoutDelegate;
import com.cybezo.process.share.adapter.OwnerShareInfoAdapter;
import com.cybezo.process.share.delegate.OwnerShareInfoHeaderDelegate;
import com.cybezo.process.share.delegate.ShareAccessInfoDelegate;
import com.cybezo.process.share.delegate.ShareUserInfoDelegate;
import com.cybezo.process.share.delegate.ShareV2OpenItemDelegate;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.presenter.ShareRedirectorPresenter;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.IShareOperatorView;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.wxapi.WXApiAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered with ARouter under this path, so other modules can open the page by path instead of
 * by class.
 */
@Route(path = "/share/activity/OwnerShareInfoActivity")
public class OwnerShareInfoActivity extends BaseActionBarActivity implements IHistoryVersionEvent, IShareInfoView, IShareOperatorView {

    private PageContainer pageContainer;
    CustomRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    OwnerShareInfoAdapter adapter;
    ShareInfoPresenter infoPresenter;
    ShareRedirectorPresenter redirectorPresenter;
    ShareOperatorPresenter operatorPresenter;
    HistoryVersionEventPresenter historyPresenter;

    /**
     * The process as received at creation; setupDelegates reads it. Later updates are stored only
     * in the adapter, so this field can be stale after them.
     */
    private ShareProcess process;
    /**
     * Created only for open_share links and null otherwise, so every place that pushes a new
     * process checks it first.
     */
    private ShareV2OpenItemDelegate openItemDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_share_info);
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if (savedInstanceState == null) {
            process = (ShareProcess) getIntent().getSerializableExtra("process");
        } else {
            // onSaveInstanceState writes the adapter's process under the same key, so a recreated
            // page resumes with its latest state rather than the intent's.
            process = (ShareProcess) savedInstanceState.getSerializable("process");
        }
        infoPresenter = new ShareInfoPresenter(this, this);
        redirectorPresenter = new ShareRedirectorPresenter();
        operatorPresenter = new ShareOperatorPresenter(this, this);
        historyPresenter = new HistoryVersionEventPresenter(this, this);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads by the id of the adapter's current process, not by the
                // field read at creation.
                infoPresenter.getShareLink(adapter.getShareProcess().id);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new OwnerShareInfoAdapter(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        setupDelegates();

        adapter.setShareProcess(process);
        refreshLayout.setLoadEnable(false);
        // Collaborator links stay in the loading state until the presenter answers; other access
        // kinds are shown at once from the passed process. The access string is compared
        // case-sensitively here but case-insensitively in setupDelegates.
        if (adapter.getShareProcess().share_link.access.equals(Access.collaborators.getValue())) {
            infoPresenter.fetchShareProcess(adapter.getShareProcess().id);
        } else {
            pageContainer.setIsLoading(false);
        }

    }

    private void setupDelegates() {
        // Without a process or link, no delegates are registered and the list stays empty.
        if (process == null || process.share_link == null) return;

        OwnerShareInfoHeaderDelegate headerDelegate = new OwnerShareInfoHeaderDelegate(this);
        adapter.addDelegate(headerDelegate);
        TabLayoutDelegate tabLayoutDelegate = new TabLayoutDelegate(this);
        adapter.addDelegate(tabLayoutDelegate);
        ShareUserInfoDelegate userInfoDelegate = new ShareUserInfoDelegate(this);
        adapter.addDelegate(userInfoDelegate);

        //Item 项
        if (process.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
            openItemDelegate = new ShareV2OpenItemDelegate(this);
            openItemDelegate.setProcess(process);
            adapter.addDelegate(openItemDelegate);
        } else {
            ShareAccessInfoDelegate accessInfoDelegate = new ShareAccessInfoDelegate(this);
            adapter.addDelegate(accessInfoDelegate);
        }
        adapter.addDelegate(new VerticalEmptyDelegate(this));

        // ---------- ACTION
        //header
        headerDelegate.setGotoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's item decides the target. Folders open in the folder browser. A file
                // pinned to a version (item_version above 0) loads its history first, and
                // onHistoryVersionsLoaded opens the matching version. Version 0 or below opens the
                // current file.
                BaseItem item = adapter.getShareProcess().share_link.item;
                if (item.isFolder()) {
                    CybezoRedirector.openSimpleFolderBrowser(OwnerShareInfoActivity.this,
                            new SpaceLocation((FolderItem)item), null);
                } else {
                    if (adapter.getSharedLink().item_version > 0) {
                        historyPresenter.loadHistoryVersions((FileItem) adapter.getItem());
                    } else {
                        CybezoRedirector.openItemBrowser(OwnerShareInfoActivity.this, adapter.getItem(), null, false);
                    }
                }
            }
        });
        headerDelegate.setPathClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoPresenter.gotoItemLocation(adapter.getItem());
            }
        });
        //table layout
        tabLayoutDelegate.setTabVisible(true);
        tabLayoutDelegate.setOnTabClickListener(new TabLayoutDelegate.OnTabClickListener() {
            @Override
            public void onTabClick(View tabView, TabLayoutDelegate.Element.Tab tab, int position) {
                // Tab 0 shows received actors; any other position shows pending ones.
                if (position == 0) {
                    adapter.showReceivedList();
                } else {
                    adapter.showPendingList();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share app's answer goes on to ShareManager through the operator presenter.
        operatorPresenter.onActivityResult(requestCode, resultCode, data);
        // Request 11 returns an updated process plus added and deleted actors. Request 43 returns
        // a description under "string". Any other result is ignored here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                // This local shadows the field, so the field keeps the creation-time process while
                // the adapter gets the returned one.
                ShareProcess process = (ShareProcess) data.getSerializableExtra("process");
                ArrayList<ProcessActor> addedActors = (ArrayList<ProcessActor>) data.getSerializableExtra("added_actors");
                ArrayList<ProcessActor> deletedActors = (ArrayList<ProcessActor>) data.getSerializableExtra("deleted_actors");
                if (process != null) {
                    if (openItemDelegate != null) {
                        openItemDelegate.setProcess(process);
                    }
                    adapter.setShareProcess(process);
                    // The summary is refreshed only for collaborator links, whose actors it
                    // covers.
                    if (adapter.getSharedLink().access.equalsIgnoreCase(Access.collaborators.getValue())) {
                        adapter.updateSummary();
                    }
                }
                // Actors are merged only when at least one list has entries; either list may still
                // be null when passed on.
                if ((addedActors != null && addedActors.size() > 0) || (deletedActors != null && deletedActors.size() > 0)) {
                    adapter.addActors(addedActors, deletedActors);
                }
                // The action bar is rebuilt because the returned process may have changed its
                // valid, closed or expired state.
                initActionContent();
            } else if (requestCode == 43) {
                String description = data.getStringExtra("string");
                adapter.setDescription(description);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller receives the adapter's process, including any updates made on this page.
        intent.putExtra("process", adapter.getShareProcess());
        getBaseActivity().setResult(RESULT_OK, intent);
        getBaseActivity().finish();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("process", adapter.getShareProcess());
    }

    @Override
    public boolean initActionContent() {
        // Returns false before the adapter or its process exists, leaving the action bar
        // untouched.
        if (adapter == null || adapter.getShareProcess() == null) return false;
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder();
        // 失效
        if (!adapter.getShareProcess().is_valid) {
            // An invalid share gets an empty right text and no listener, so there is nothing to
            // tap.
            builder.rightText("");
        }
        // 已关闭或过期
        else if (adapter.getShareProcess().is_closed || adapter.getShareProcess().is_expired) {
            // Closed or expired open_share links get no action. Other kinds offer reopening
            // through the send screen; collaborator links also pass all current actors so they are
            // kept.
            if (adapter.getSharedLink().access.equalsIgnoreCase(Access.open_share.getValue())) {
                builder.rightText("");
            } else {
                builder.rightText(getString(R.string.open_share_link));
                builder.rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.getSharedLink().access.equals(Access.collaborators.getValue())) {
                            redirectorPresenter.startShareSendWithActors(OwnerShareInfoActivity.this, adapter.getShareProcess(),
                                    adapter.getAllActors(), getString(R.string.open_share_link));
                        } else {
                            redirectorPresenter.startShareSend(OwnerShareInfoActivity.this, adapter.getShareProcess(),
                                    getString(R.string.open_share_link));
                        }
                    }
                });
            }
        }
        // 有效
        else {
            builder.rightText(getString(R.string.more));
            builder.rightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> temps;
                    // Fixed entries come first: send link, edit, send notification. Close is added
                    // only while the share is not closed, and WeChat only when the app is
                    // installed and supported, so the list has three to five entries.
                    temps = new ArrayList<>(Arrays.asList(getString(R.string.send_link),
                            getString(R.string.edit_share_link), getString(R.string.send_notification)));
                    // Without a link the menu is not shown at all.
                    if (adapter.getShareProcess().share_link == null) return;
                    if (!adapter.getShareProcess().is_closed) temps.add(getString(R.string.close_share_link));
                    if (WXApiAdapter.isWXAppInstalledAndSupported(getContext())) temps.add(getString(R.string.send_to_wx));
                    List<MenuItemBean> items = new ArrayList<>(6);
                    MenuItemBean menuItem;
                    for (String temp : temps) {
                        // Each entry's id is its index at insertion. With all five entries the ids
                        // are 0 to 4; without close, WeChat becomes 3.
                        menuItem = new MenuItemBean(temp, items.size());
                        items.add(menuItem);
                    }
                    BottomSlidingNewDialog menuDialog = new SlidingMenuFactory(getContext()).create(null, null, null, items.toArray(new MenuItemBean[0]));
                    menuDialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(MenuItemBean bean, View itemView, int position) {
                            // Clicks are matched by text rather than by position, because optional
                            // entries shift the positions.
                            if (bean.text.equals(getString(R.string.send_link))) {
                                operatorPresenter.showShareMenu(adapter.getShareProcess());
                            } else if (bean.text.equals(getString(R.string.send_notification))) {
                                redirectorPresenter.startShareInput(OwnerShareInfoActivity.this, adapter.getShareProcess(), 500, ShareInputActivity.actionSend,
                                        getString(R.string.please_input_msg));
                            } else if (bean.text.equals(getString(R.string.edit_share_link))) {
                                // Editing follows the same rule as reopening: collaborator links
                                // carry the full actor list into the send screen.
                                if (adapter.getSharedLink().access.equals(Access.collaborators.getValue())) {
                                    redirectorPresenter.startShareSendWithActors(OwnerShareInfoActivity.this, adapter.getShareProcess(),
                                            adapter.getAllActors(), getString(R.string.edit_share_link));
                                } else {
                                    redirectorPresenter.startShareSend(OwnerShareInfoActivity.this, adapter.getShareProcess(),
                                            getString(R.string.edit_share_link));
                                }
                            } else if (bean.text.equals(getString(R.string.close_share_link))) {
                                operatorPresenter.closeShareLink(adapter.getShareProcess());
                            } else if (bean.text.equals(getString(R.string.send_to_wx))) {
                                operatorPresenter.sendShareLink(getString(R.string.wechat), adapter.getShareProcess());
                            }
                        }
                    });
                    menuDialog.show(OwnerShareInfoActivity.this, "menu");
                }
            });
        }
        builder.title(getString(R.string.share_details));
        builder.showBack(true);
        // The back arrow finishes without the result that onBackPressed sets.
        builder.leftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    public String getPageName() {
        return OwnerShareInfoActivity.class.getSimpleName();
    }

    @Override
    public void showShareProcess(ShareProcess process) {
        // Same update order as after a child result: item delegate first, then adapter.
        if (openItemDelegate != null) {
            openItemDelegate.setProcess(process);
        }
        adapter.setShareProcess(process);
        // Collaborator links trigger another fetch by id, and loading ends in showActors. Any
        // other access kind ends loading and refresh here.
        if (process.share_link.access.equals(Access.collaborators.getValue())) {
            infoPresenter.fetchShareProcess(adapter.getShareProcess().id);
        } else {
            pageContainer.setIsLoading(false);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showActors(List<ProcessActor> receivedActors, List<ProcessActor> pendingActors) {
        // The summary is updated before the new actor lists are set; both indicators stop only
        // after the lists are in.
        adapter.updateSummary();
        adapter.setActors(receivedActors, pendingActors);
        pageContainer.setIsLoading(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showShareUpdated(ShareProcess process) {
        // The log tolerates a null process, but the toast always reports the share as closed,
        // whatever changed.
        Logger.log("share updated, process id: " + (process != null ? process.id : null));
        showToast(getString(R.string.share_has_been_closed), ToastType.info);
        if (openItemDelegate != null) {
            openItemDelegate.setProcess(process);
        }
        adapter.setShareProcess(process);
        // Rebuilt so the action bar follows the new closed or expired state.
        initActionContent();
    }

    /**
     * This page takes no action on deletion, share info results, status changes, finished
     * operations, actor removal or actor updates.
     */
    @Override
    public void showShareDeleted(ShareProcess process) {
    }

    @Override
    public void onShareInfoResult(ShareProcess process, boolean hasSaveAction, boolean hasCollabAction, NetworkException e) {
    }

    public void onShareStatusChanged(String targetStatus, long processId) {

    }

    @Override
    public void onOperationFinished() {
    }

    @Override
    public void removeActor(ProcessActor actor) {
    }

    @Override
    public void onHistoryVersionsLoaded(List<DataTypes.FileVersion> versions, boolean hasReadPermission) {
        // The loaded versions are searched for the link's item_version. If none matches, nothing
        // opens.
        DataTypes.FileVersion selectedVersion = historyPresenter.findVersion(adapter.getSharedLink().item_version, versions);
        if (selectedVersion != null) {
            CybezoRedirector.openFileVersionBrowser(this, selectedVersion);
        }
    }

    @Override
    public void showActorsUpdated(List<ProcessActor> actors, List<ProcessActor> toActors, ShareProcess process) {

    }

}
