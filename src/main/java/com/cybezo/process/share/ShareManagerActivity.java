/*
 * Shows the current user's shares of one item as a paged list with pull-to-refresh and load-more.
 * onCreate sets up the list, adapter and row delegate, then asks ShareInfoPresenter for page 1.
 * showShareList replaces the list and sets currentPage to 1, and appendShareList adds rows and
 * moves currentPage on by one. Load-more is turned off once currentPage reaches pageCount. Tapping
 * a row opens its details through ShareRedirectorPresenter.
 */
package com.cybezo.process.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.delegate.ShareInfoItemDelegate;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.presenter.ShareRedirectorPresenter;
import com.cybezo.process.share.view.IShareListView;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.garvonix.aop.utils.AppExecutors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareManagerActivity extends BaseActionBarActivity implements IShareListView {

    private ListDelegationAdapter<Serializable> adapter;
    private PageContainer pageContainer;
    CustomRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    BaseItem item;
    ShareInfoPresenter infoPresenter;
    ShareRedirectorPresenter redirectorPresenter;
    /**
     * Paging state. Example with pageCount 3: showShareList sets currentPage to 1 and enables
     * load-more, which requests page 2; append makes it 2, then page 3 makes it 3, and 3 >= 3
     * turns load-more off.
     */
    int pageCount = 1;
    int currentPage = 0;

    @Override
    public boolean initActionContent() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().title(getString(R.string.manage_my_share)).leftText(getString(R.string.close)).showBack(true);
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    public String getPageName() {
        return ShareManagerActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_manager);
        AnalysisManager.trackEvent(this, EventType.Manage_My_Share);
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        item = (BaseItem) getIntent().getSerializableExtra("item");
        infoPresenter = new ShareInfoPresenter(this, this);
        redirectorPresenter = new ShareRedirectorPresenter();


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // currentPage is reset to 0 before page 1 is requested again; the response then
                // sets it to 1.
                currentPage = 0;
                infoPresenter.createShareLink(1, item);
            }
        });
        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Once every page has been loaded, further load-more gestures only turn loading
                // off instead of sending a request.
                if (currentPage < pageCount) {
                    infoPresenter.createShareLink(currentPage + 1, item);
                } else {
                    refreshLayout.setLoadEnable(false);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        adapter = new ListDelegationAdapter<>();
        ListDividerItemDecoration itemDecoration = new ListDividerItemDecoration(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);
        ShareInfoItemDelegate itemDelegate = new ShareInfoItemDelegate(this);
        adapter.addDelegate(itemDelegate);
        itemDelegate.setOnItemClickListener(new ItemClickListener<ShareProcess>() {
            @Override
            public void onItemClick(View v, ShareProcess process, int position) {
                redirectorPresenter.startOwnerShareInfo(ShareManagerActivity.this, process);
            }
        });


        // The loading indicator stays on until the first showShareList call; the blank page is
        // shown only if that result is empty.
        pageContainer.setEmptyPage(Blankpage.create(this));
        pageContainer.setIsLoading(true);
        infoPresenter.createShareLink(1, item);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 47 that carries a non-null "process" extra updates
        // the matching row; anything else is ignored.
        if (resultCode == RESULT_OK && requestCode == 47) {
            ShareProcess newShareProcess = (ShareProcess) data.getSerializableExtra("process");
            if (newShareProcess != null) {
                adapter.updateItem(newShareProcess);
            }
        }
    }

    @Override
    public void finish() {
        // Every finish, including the close button, plays the bottom-out exit animation.
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public void showShareList(int pageCount, List<ShareProcess> shareProcesses) {
        pageContainer.setIsLoading(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        this.pageCount = pageCount;
        currentPage = 1;
        // With pageCount 1, load-more is never enabled here, and the check below turns it off as
        // well.
        if (currentPage < pageCount) {
            refreshLayout.setLoadEnable(true);
        }
        // Both branches load the same list, with null turned into an empty list; they differ only
        // in whether the empty page is shown.
        if (shareProcesses == null || shareProcesses.size() == 0) {
            adapter.setItems(new ArrayList<Serializable>(shareProcesses == null ? new ArrayList<ShareProcess>() : shareProcesses));
            pageContainer.setIsEmpty(true);
        } else {
            adapter.setItems(new ArrayList<Serializable>(shareProcesses == null ? new ArrayList<ShareProcess>() : shareProcesses));
            pageContainer.setIsEmpty(false);
        }
        if (currentPage >= pageCount) {
            refreshLayout.setLoadEnable(false);
        }
    }

    @Override
    public void appendShareList(int pageCount, List<ShareProcess> shareProcesses) {
        pageContainer.setIsLoading(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        // An appended page always clears the empty state, even if it contains no rows.
        pageContainer.setIsEmpty(false);
        this.pageCount = pageCount;
        currentPage = currentPage + 1;
        adapter.addItems(shareProcesses);
        if (currentPage >= pageCount) {
            refreshLayout.setLoadEnable(false);
        }
    }

    @Override
    public boolean handleException(final Throwable e) {
        // stopRefreshAndLoad must run on the main thread, so from another thread it is posted
        // through AppExecutors. Any throwable inside that posted task is printed instead of
        // thrown, and the base handler is still called on the original thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            AppExecutors.get().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshLayout.stopRefreshAndLoad();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        } else {
            refreshLayout.stopRefreshAndLoad();
        }
        return super.handleException(e);
    }

    @Override
    public void handleException(final Throwable throwable, final Runnable runOnOK) {
        // Same thread handling as the single-argument overload, before the base handler receives
        // runOnOK.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            AppExecutors.get().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshLayout.stopRefreshAndLoad();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        } else {
            refreshLayout.stopRefreshAndLoad();
        }
        super.handleException(throwable, runOnOK);
    }

}
