/*
 * Lists the collection processes of the folder passed in, fetching pages from
 * ProcessApi.getCollectionList. Page 1 is loaded on start, on pull to refresh, on an activity
 * result and on resume, and the next page is loaded when scrolling down reaches the last row. Each
 * response replaces one running list for page 1 or appends to it for later pages, and a copy of
 * that list goes to the adapter. page and pageCount record how far loading has reached. A single
 * loading flag allows only one request at a time. A row tap opens that collection's page, and the
 * action bar's right text opens the setting page for the folder.
 */
package com.cybezo.process.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.ProcessApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.collection.delegate.CollectionInfoItemDelegate;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The file collections of a folder (intent extra "item"), newest first, a page at a time as the
 * list is scrolled. A collection opens its page; "initiate collection" starts a new one on the
 * folder.
 */
public class CollectionManagerActivity extends BaseActionBarActivity {
    /**
     * Request code whose result makes onActivityResult reload page 1.
     */
    private static final int REQUEST_COLLECTION = 46;

    private BaseItem item;
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;
    private final ListDelegationAdapter<CollectionProcess> adapter = new ListDelegationAdapter<>();
    /**
     * Every row loaded so far across pages. The adapter always receives a fresh copy, so later
     * appends here do not change what it already holds.
     */
    private final List<CollectionProcess> collections = new ArrayList<>();
    /**
     * The last page that loaded successfully, which stays 0 until the first response. pageCount is
     * the total that the latest response reported.
     */
    private int page;
    private int pageCount;
    /**
     * True while a request is in flight. loadPage returns early while it is set, so a refresh
     * started during a load only stops the spinner.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        item = (BaseItem) getIntent().getSerializableExtra("item");
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);

        CollectionInfoItemDelegate delegate = new CollectionInfoItemDelegate(this);
        delegate.setOnItemClickListener(new ItemClickListener<CollectionProcess>() {
            @Override
            public void onItemClick(View view, CollectionProcess collection, int position) {
                CybezoRedirector.openOriginatorCollectionInfoForItem(CollectionManagerActivity.this, collection, item);
            }
        });
        adapter.addDelegate(delegate);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only a downward scroll with the last row showing asks for more. loadPage itself
                // refuses pages beyond pageCount.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage(page + 1);
                }
            }
        });
        pageContainer.setEmptyPage(Blankpage.create(this, getString(R.string.no_content)));
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }
        });
        pageContainer.setIsLoading(true);
        loadPage(1);
    }

    private void loadPage(final int pageNumber) {
        // Example: with pageCount 3 and page 3, a scroll asks for page 4, which exceeds the count
        // and returns here. Page 1 is never rejected by the count, so a refresh works even while
        // pageCount is still 0. A missing folder also ends here, leaving the list empty.
        if (item == null || loading || (pageNumber > 1 && pageNumber > pageCount)) {
            // Both indicators are stopped on every early return so that neither the first load's
            // indicator nor a pull-to-refresh keeps spinning.
            refreshLayout.finishRefresh();
            pageContainer.setIsLoading(false);
            return;
        }
        loading = true;
        NetEngine.request(ProcessApi.getCollectionList(pageNumber, item.id)).enqueue(new NetCallBack<DataTypes.CollectionListResponse>() {
            @Override
            public void onSuccess(DataTypes.CollectionListResponse response) {
                loading = false;
                // Page 1 (or lower) replaces the rows, and later pages append to them.
                if (pageNumber <= 1) {
                    collections.clear();
                }
                if (response.processes != null) {
                    collections.addAll(response.processes);
                }
                page = pageNumber;
                pageCount = response.page_count;
                adapter.setItems(new ArrayList<>(collections));
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                // The empty page is shown only when no rows remain after this response.
                pageContainer.setIsEmpty(collections.isEmpty());
            }

            @Override
            public void onError(Exception e) {
                // loading is cleared on failure too, so the next scroll or refresh can try again.
                // page keeps its old value, so the failed page is requested again.
                loading = false;
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                handleException(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a collection was changed or closed on its page
        if (requestCode == REQUEST_COLLECTION) {
            loadPage(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a collection started from here shows on return
        if (page > 0) {
            loadPage(1);
        }
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                    .title(getString(R.string.manage_collections))
                    .showBack(true);
            // Starting a collection needs the folder, so the right text is offered only when one
            // was passed in.
            if (item != null) {
                builder.rightText(getString(R.string.initiate_collection)).rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CybezoRedirector.openCollectionSetting(CollectionManagerActivity.this, item);
                    }
                });
            }
            manager.setParams(builder.build());
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return CollectionManagerActivity.class.getSimpleName();
    }
}
