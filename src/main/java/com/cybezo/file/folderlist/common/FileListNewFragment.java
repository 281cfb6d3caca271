/*
 * Base fragment for a list of items. It inflates a page container holding a pull-to-refresh
 * RecyclerView, builds the adapter from delegates a subclass supplies, and keeps the container's
 * loading, empty and error states in step with the adapter's contents. Add, remove and update
 * events arrive as varargs, are gathered into lists and applied to the adapter on the UI thread;
 * add and remove then recompute the load state. createContentView must run before the state and
 * item methods, since they use the views and adapter it sets.
 */
package com.cybezo.file.folderlist.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.baseutils.DataRunnable;
import com.cybezo.base.framework.BaseListFragment;
import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.adapters.FileListAdapterNew;
import com.cybezo.file.folderlist.callback.IItemEventUpdate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class FileListNewFragment extends BaseListFragment implements IItemEventUpdate {

    public final String tag = "FileListFragment";

    public FileListAdapterNew adapter;
    protected PageContainer pageContainer;

    private RecyclerView recyclerView;
    CustomRefreshLayout refreshLayout;

    public FileListAdapterNew getAdapter() {
        return adapter;
    }

    /**
     * forceHide goes straight to setIsEmpty, so true shows the empty state and false hides it;
     * nothing happens before createContentView has set pageContainer.
     */
    public void showEmpty(boolean forceHide) {
        if(pageContainer != null) {
            pageContainer.setIsEmpty(forceHide);
        }
    }

    protected void showError(boolean isError) {
        if(pageContainer != null) {
            pageContainer.setIsError(isError);
        }
    }

    /**
     * Subclasses may override this to supply a different adapter; buildAdapter then adds the
     * delegates to whatever is returned here.
     */
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), true);
    }

    /**
     * Delegates are added in the order setupDelegates puts them into the list.
     */
    private FileListAdapterNew buildAdapter() {
        FileListAdapterNew adapter = createAdapter();
        ArrayList<AdapterDelegate> delegates = new ArrayList<>();
        setupDelegates(delegates);
        for (AdapterDelegate delegate : delegates) {
            adapter.addDelegate(delegate);
        }
        return adapter;
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filelist, null);
        pageContainer = (PageContainer) view.findViewById(R.id.pageContentContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is built only after the RecyclerView is found, and bound to both the list
        // and the page container, so the container can follow the adapter's contents.
        adapter = buildAdapter();
        recyclerView.setAdapter(adapter);
        pageContainer.bindAdapter(adapter);
        refreshLayout = (CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh hands the subclass onLoadStateChanged with success false and
                // isEmpty true; the refresh spinner keeps running until finishLoading,
                // updateLoadState or onErrorHandled stops it.
                onLoadStateChanged(false, true);
            }
        });
        return view;
    }

    @Override
    protected String getPageTitle() {
        return FileListNewFragment.class.toString();
    }

    private void updateItem(BaseItem item) {
        adapter.updateItem(item);
    }

    protected void addItems(final ArrayList<BaseItem> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addItems(list);
                updateLoadState(true, adapter.isEmpty());
            }
        });
    }

    /**
     * Requires createContentView to have run, since both pageContainer and refreshLayout are used
     * without a null check.
     */
    public void finishLoading(){
        pageContainer.setIsLoading(false);
        refreshLayout.setRefreshing(false);
    }
    protected void showLoading() {
        pageContainer.setIsLoading(true);
        pageContainer.setIsEmpty(false);
        pageContainer.setIsError(false);
    }

    /**
     * An empty adapter is shown as the empty page, any other as content, with loading and error
     * cleared in both cases.
     */
    public void showEmptyOrContent(){
        finishLoading();
        pageContainer.setIsLoading(false);
        pageContainer.setIsError(false);
        if(adapter.isEmpty()){
            pageContainer.setIsEmpty(true);
        }else{
            pageContainer.setIsEmpty(false);
        }
    }

    /**
     * Unlike showEmptyOrContent, an empty adapter here is shown as the error page rather than the
     * empty page.
     */
    public void showErrorOrContent(){
        finishLoading();
        pageContainer.setIsLoading(false);
        pageContainer.setIsEmpty(false);
        if(adapter.isEmpty()){
            pageContainer.setIsError(true);
        }else{
            pageContainer.setIsError(false);
        }
    }

    /**
     * Both conditions reduce to success or a non-empty list. For example, (false, true) changes
     * nothing and leaves loading running; (false, false) hides the empty page and stops loading;
     * (true, true) shows the empty page and stops loading.
     */
    protected void updateLoadState(boolean success, boolean isEmpty) {
        if (success || !isEmpty) {
            showEmpty(isEmpty);
        }

        if (!isEmpty || success) {
            pageContainer.setIsLoading(false);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemsUpdated(BaseItem... updated) {
        // The varargs are gathered into a list that the posted runnable applies later on the UI
        // thread.
        final List<BaseItem> updatedList = CollectionUtils.addElements(new ArrayList<BaseItem>(), updated);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates only touch existing rows, so unlike add and remove the load state is not
                // recomputed here.
                for (BaseItem item : updatedList) {
                    updateItem(item);
                }
            }
        });
    }

    @Override
    public void onItemsRemoved(BaseItem... removed) {
        final List<BaseItem> removedList = CollectionUtils.addElements(new ArrayList<BaseItem>(), removed);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.removeItems(removedList);
                // Removing the last item flips the page to its empty state.
                updateLoadState(true, adapter.isEmpty());
            }
        });
    }

    @Override
    public void onItemsAdded(BaseItem... added) {
        final List<BaseItem> addedList = CollectionUtils.addElements(new ArrayList<BaseItem>(), added);
        runOnUiThread(new DataRunnable<List<BaseItem>>(addedList) {
            @Override
            public void runWithData(List<BaseItem> list) {
                adapter.addItems(list);
                updateLoadState(true, adapter.isEmpty());
            }
        });
    }

    @Override
    protected void onErrorHandled() {
        super.onErrorHandled();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Fills the list that buildAdapter adds to the adapter, once per createContentView.
     */
    protected abstract void setupDelegates(ArrayList<AdapterDelegate> delegates);

    /**
     * Called on pull-to-refresh with success false and isEmpty true.
     */
    protected abstract void onLoadStateChanged(boolean success, boolean isEmpty);
}
