/*
 * Builds the bookmark list screen and hands every user action to the view model, which owns the
 * data and the actions. onCreate puts four row delegates into one adapter. Each delegate sends row
 * taps to onItemClick and swipe-menu taps to handleItemAction with the menu text. Only the folder
 * and file delegate also sends more-button taps to itemMoreClick. Three view-model streams,
 * observed on the main thread, then drive the screen: the list, the selected item and the loading
 * flag. The offline tag opened under the page name in onCreate is cancelled under that same name
 * in onDestroy.
 */
package com.cybezo.file.bookmark;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.framework.mvvm.PageViewModelFactory;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.file.bookmark.delegate.BookMarkBaseItemDelegate;
import com.cybezo.file.bookmark.delegate.BookMarkCommonItemDelegate;
import com.cybezo.file.bookmark.delegate.BookMarkDepartmentDelegate;
import com.cybezo.file.bookmark.delegate.BookMarkExternalCoactorDelegate;
import com.cybezo.file.bookmark.delegate.BookMarkFolderFileDelegate;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import rxdata.RxData;

/**
 * The user's frequently used items (bookmarks, the launcher's "common use" shortcut): pinned ones
 * first. A row opens its item; swiped, it is pinned to the top or removed from common use; a file
 * or folder row's more button opens the item menu. The list and its actions are BookmarkViewModel's.
 */
public class BookmarkActivity extends BaseActionBarActivity {
    private final EmptyableListDelegationAdapter<BookMarkItem> adapter = new EmptyableListDelegationAdapter<>();
    /**
     * Assigned in onCreate before any listener is registered, so the listeners below never see it
     * null.
     */
    private BookmarkViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        final PageContainer pageContainer = (PageContainer) findViewById(R.id.page_content);
        final CustomRefreshLayout refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        // ViewModelProviders keeps one BookmarkViewModel per activity, so a recreated activity
        // gets the same instance and its state.
        viewModel = ViewModelProviders.of(this, PageViewModelFactory.create(this, null, getApplication())).get(BookmarkViewModel.class);

        BookMarkFolderFileDelegate folderFileDelegate = new BookMarkFolderFileDelegate(this);
        folderFileDelegate.setItemClickListener(new ItemClickListener<BookMarkItem>() {
            @Override
            public void onItemClick(View view, BookMarkItem item, int position) {
                viewModel.itemMoreClick(item, position);
            }
        });
        BookMarkBaseItemDelegate[] delegates = {folderFileDelegate, new BookMarkCommonItemDelegate(this),
                new BookMarkDepartmentDelegate(this), new BookMarkExternalCoactorDelegate(this)};
        for (BookMarkBaseItemDelegate delegate : delegates) {
            delegate.setOnItemClickListener(new ItemClickListener<BookMarkItem>() {
                @Override
                public void onItemClick(View view, BookMarkItem item, int position) {
                    viewModel.onItemClick(item, position);
                }
            });
            delegate.setSwipeClickListener(new OnSwipeMenuClickListener<BookMarkItem>() {
                @Override
                public void onMenuClick(BookMarkItem item, View view, MenuItemBean bean, int position, Point absPoint) {
                    // The view model gets only the item and the menu entry's text, so the action
                    // is chosen by that text, not by position.
                    viewModel.handleItemAction(item, bean.text);
                }
            });
            // All four delegates share this one adapter, which renders each row with one of them.
            adapter.addDelegate(delegate);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        pageContainer.bindAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh passes false, true, while the first load at the end of onCreate
                // passes true, true. The pull animation is ended by the loading observer, not
                // here.
                viewModel.refreshPage(false, true);
            }
        });

        viewModel.getBookMarks().observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxData.DataWrap<List<BookMarkItem>>>() {
            @Override
            public void accept(RxData.DataWrap<List<BookMarkItem>> list) {
                // Each emission replaces all items. The empty state is then read back from the
                // adapter, so the two always agree.
                adapter.setItems(list.get());
                pageContainer.setIsEmpty(adapter.isEmpty());
            }
        });
        viewModel.getSelectedItem().observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxData.DataWrap<BookMarkItem>>() {
            @Override
            public void accept(RxData.DataWrap<BookMarkItem> item) {
                // indexOf depends on BookMarkItem equality. An item no longer in the list gives
                // -1, and then no row is redrawn.
                int index = adapter.getItems().indexOf(item.get());
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }
        });
        viewModel.getLoading().observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxData.DataWrap<Boolean>>() {
            @Override
            public void accept(RxData.DataWrap<Boolean> loading) {
                // Boolean.TRUE.equals counts a null payload as not loading. In that case the
                // loading view hides and any pull refresh is finished.
                pageContainer.setIsLoading(Boolean.TRUE.equals(loading.get()));
                if (!Boolean.TRUE.equals(loading.get())) {
                    refreshLayout.finishRefresh();
                }
            }
        });
        // The key is getPageName, the same key onDestroy passes to cancelOfflineTag.
        viewModel.openOfflineTag(getPageName());
        // First load, started only after all three observers are subscribed.
        viewModel.refreshPage(true, true);
    }

    @Override
    protected void onDestroy() {
        viewModel.cancelOfflineTag(getPageName());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then every result reaches the view model unchanged.
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder().title(getString(R.string.active_file)).showBack(true).build());
        }
        return true;
    }

    @Override
    public String getPageName() {
        // The simple class name serves as the page key for the offline tag in onCreate and
        // onDestroy.
        return BookmarkActivity.class.getSimpleName();
    }
}
