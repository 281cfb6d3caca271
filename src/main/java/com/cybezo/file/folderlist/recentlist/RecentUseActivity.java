/*
 * Shows the server's recent-file list in a RecyclerView whose adapter list lays date titles
 * between the entries, inside a PageContainer that shows loading, an empty page or the list.
 * loadRecentItems runs on create, on pull-to-refresh and after a preview result; it drops entries
 * without a file and hands the rest to showItems, which refills the adapter's list in place. Taps
 * go through RecentItemDelegate to openRecentFile. The action bar's clear text asks for
 * confirmation before clearRecentItems empties the list on the server and then locally. The
 * adapter's list is the one state, which the other methods read back through getRecentItems.
 */
package com.cybezo.file.folderlist.recentlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.RecentItemApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.display.BaseDisplayList;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.adapters.RecentListNewAdapter;
import com.cybezo.file.folderlist.holder.OfflineRunnable;
import com.cybezo.file.folderlist.holder.RecentInfoHolder;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The files the user opened lately (server list /recent_item/get_list), newest first and grouped
 * under date titles (today, yesterday, this week, last 30 days, then by month). A file opens in
 * the preview, with the other recent files to page through; the action bar clears the list.
 */
public class RecentUseActivity extends BaseActionBarActivity {
    /**
     * Request code matched in onActivityResult; a result arriving with it triggers a reload.
     */
    private static final int REQUEST_PREVIEW = 6;

    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;
    private RecentListNewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);

        adapter = new RecentListNewAdapter(this);
        // Each tapped RecentItem is sent to openRecentFile; the position is not used.
        RecentItemDelegate delegate = new RecentItemDelegate();
        delegate.setOnItemClickListener(new ItemClickListener<RecentItem>() {
            @Override
            public void onItemClick(View view, RecentItem item, int position) {
                openRecentFile(item);
            }
        });
        adapter.addDelegate(delegate);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);

        pageContainer.setEmptyPage(Blankpage.create(this, R.drawable.vector_blank_no_file_folder, getString(R.string.empty_recent_use)));
        pageContainer.bindAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecentItems();
            }
        });
        // Only the first load marks the page as loading; both callbacks of loadRecentItems clear
        // this state and the refresh indicator, so the same method serves the first load and
        // pull-to-refresh.
        pageContainer.setIsLoading(true);
        loadRecentItems();
    }

    private void loadRecentItems() {
        NetEngine.request(RecentItemApi.getRecentItems(0)).enqueue(new NetCallBack<DataTypes.RecentItemResponse>() {
            @Override
            public void onSuccess(DataTypes.RecentItemResponse response) {
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                // A fresh list is filled so that only checked entries reach the adapter; a null
                // items field yields an empty list and so the empty page.
                List<RecentItem> items = new ArrayList<>();
                if (response.items != null) {
                    for (RecentItem item : response.items) {
                        // an entry whose file the server no longer sends cannot be shown or opened
                        if (item != null && item.getFileItem() != null) {
                            items.add(item);
                        }
                    }
                }
                showItems(items);
            }

            @Override
            public void onError(Exception e) {
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                // On failure the list keeps what it showed before, and handleException reports the
                // error.
                handleException(e);
            }
        });
    }

    private void showItems(List<RecentItem> items) {
        // The adapter's own list is cleared and refilled, not replaced, because the cast below
        // needs it to be a BaseDisplayList; any other list type would throw ClassCastException
        // there.
        List<Serializable> shown = adapter.getItems();
        shown.clear();
        shown.addAll(items);
        // the adapter's list lays the date titles out around the entries
        ((BaseDisplayList<Serializable>) shown).display();
        // The whole list is redrawn because display() can shift every position, and the empty
        // state is read from the adapter only after the titles were laid out.
        adapter.notifyDataSetChanged();
        pageContainer.setIsEmpty(adapter.isEmpty());
    }

    /**
     * Collects only the RecentItem entries of the adapter's list, in list order, skipping the date
     * titles that display() placed there.
     */
    private List<RecentItem> getRecentItems() {
        List<RecentItem> items = new ArrayList<>();
        for (Serializable entry : adapter.getItems()) {
            if (entry instanceof RecentItem) {
                items.add((RecentItem) entry);
            }
        }
        return items;
    }

    private void openRecentFile(RecentItem item) {
        FileItem file = item.getFileItem();
        // file is non-null because loadRecentItems kept only entries with a file; without preview
        // permission a toast explains and nothing opens.
        if (!PermissionsManager.canPreview(file.parsePermissions())) {
            MessageToast.showText(this, getString(R.string.no_permission_detail));
            return;
        }
        // the other previewable recent files can be paged through in the preview
        ArrayList<FileItem> files = new ArrayList<>();
        // The tapped file passes the same check, so it is part of this list too; e.g. three recent
        // files where the middle one cannot be previewed give a list of two, the tapped one
        // included.
        for (RecentItem recentItem : getRecentItems()) {
            FileItem recentFile = recentItem.getFileItem();
            if (PermissionsManager.canPreview(recentFile.parsePermissions())) {
                files.add(recentFile);
            }
        }
        CybezoRedirector.openFilePreview(this, file, false, files, null);
    }

    private void confirmClear() {
        // With no recent entries no dialog appears; getRecentItems counts only real entries, not
        // date titles.
        if (getRecentItems().isEmpty()) {
            return;
        }
        SimpleDialogBuilder.builder().title(getString(R.string.sure_clear_recent_use))
                .positiveText(getString(R.string.clear_recent_use))
                .negativeText(getString(R.string.cancel))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed on either button, and only the positive one
                        // clears.
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            clearRecentItems();
                        }
                    }
                }).build().show(getSupportFragmentManager(), "clear_recent_use");
    }

    private void clearRecentItems() {
        // The loading dialog cannot be cancelled, so the user waits for the server's answer.
        LoadingBuilder.builder().message(getString(R.string.loading)).cancelable(false).build().show(getSupportFragmentManager());
        NetEngine.request(RecentItemApi.clearRecentItems()).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                // After the server confirms, the local list is emptied through showItems, which
                // also shows the empty page, instead of reloading from the server.
                showItems(new ArrayList<RecentItem>());
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and data are ignored; only the request code decides the reload.
        if (requestCode == REQUEST_PREVIEW) {
            // opening a file moves it to the top, and the preview may have changed or removed it
            loadRecentItems();
        }
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.recent_use))
                    .showBack(true)
                    .rightText(getString(R.string.clear_recent_use))
                    .rightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmClear();
                        }
                    })
                    .build());
        }
        return true;
    }

    @Override
    public String getPageName() {
        return RecentUseActivity.class.getSimpleName();
    }

    /**
     * One recent file: thumbnail, name, the path of its folder, encryption and offline marks.
     */
    private class RecentItemDelegate extends ListAdapterDelegate<RecentItem> {

        @Override
        protected Class getItemClass() {
            return RecentItem.class;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
            View view = LayoutInflater.from(RecentUseActivity.this).inflate(R.layout.recent_file_item, parent, false);
            return new RecentInfoHolder(view);
        }

        @Override
        protected void onBindViewHolder(RecentItem item, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
            RecentInfoHolder infoHolder = (RecentInfoHolder) holder;
            infoHolder.bindItem(item);
            FileItem file = item.getFileItem();
            // Offline state is bound on every bind because holders are reused for other files, and
            // the OfflineRunnable is built anew for this row's current file and downloadTagView.
            infoHolder.bindOffline(file, AppDataCache.getUserInfo(), new OfflineRunnable(file, infoHolder.downloadTagView, RecentUseActivity.this));
        }
    }
}
