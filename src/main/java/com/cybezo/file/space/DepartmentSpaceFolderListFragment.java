/*
 * Shows the root of one department's space and keeps it current. onCreate reads the department and
 * builds the item event handler, and createContentView then registers the row delegates, stacks
 * the empty view over the list and starts refresh. refresh asks two sources at once: the
 * department, for its sub-departments, and the root's folder items. Each answer fills its own
 * list, children or items, and then showRows rebuilds every row from both lists. Created, updated
 * or removed items reach the handler's listener and trigger the same full reload, and
 * SelectController lets subclasses mark rows as picked through SelectManager.
 */
package com.cybezo.file.space;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.list.DividerElement;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.callback.IItemEventUpdate;
import com.cybezo.file.folderselect.folder.FolderSelectItemDelegate;
import com.cybezo.file.search.RedirectorItemEventPresenter;
import com.cybezo.file.space.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.contacts.ContactOperatorHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The root of a department's space ("department"): a search row (unless hidden), the
 * sub-departments, then the files and folders at the root. Subclasses choose the rows (the
 * create* hooks) and what a tap does; item results (created, renamed, removed items) reload the
 * list through getItemEventHandler.
 */
public class DepartmentSpaceFolderListFragment extends BaseFragment {
    /**
     * Null when the page has no arguments or no "department" in them; refresh then loads nothing
     * and the title ends in 0.
     */
    protected Department department;
    /**
     * Picks rows of this page through its bound SelectManager (SelectManager.bindPage).
     */
    protected final SelectController selectController = new SelectController();

    /**
     * Holds a mix of row types (SearchElement, Department, DividerElement, BaseItem), hence
     * Serializable; its delegates are registered in createContentView.
     */
    private final ListDelegationAdapter<Serializable> adapter = new ListDelegationAdapter<>();
    /**
     * Sub-departments and root items are kept apart because they arrive from two independent
     * requests; whichever answers first is shown with the other list as it last was, which is
     * empty at first.
     */
    private final List<Department> children = new ArrayList<>();
    private final List<BaseItem> items = new ArrayList<>();
    private RedirectorItemEventPresenter itemEventHandler;
    private View emptyView;
    /**
     * Only the department subscription is kept, so a new refresh or onDestroy can dispose it; the
     * folder-items callback relies on the isAdded check in showRows instead.
     */
    private Disposable departmentRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            department = (Department) getArguments().getSerializable("department");
        }
        // Each kind of change reloads everything instead of patching the changed rows, so the
        // items passed in are not used.
        itemEventHandler = new RedirectorItemEventPresenter(this, new IItemEventUpdate() {
            @Override
            public void onItemsAdded(BaseItem... inserts) {
                refresh();
            }

            @Override
            public void onItemsUpdated(BaseItem... updates) {
                refresh();
            }

            @Override
            public void onItemsRemoved(BaseItem... deletes) {
                refresh();
            }
        });
    }

    /**
     * The item event processor of this page; sub-presenters are added to it.
     */
    public RedirectorItemEventPresenter getItemEventHandler() {
        return itemEventHandler;
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getContext());
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new ListDividerItemDecoration(getContext()));
        // The search delegate is registered only when the row can appear, matching showRows, which
        // adds a SearchElement under the same condition.
        if (!isSearchHidden()) {
            adapter.addDelegate(buildSearchDelegate());
        }
        adapter.addDelegate(createDepartmentDelegate());
        adapter.addDelegate(new DividerElementDelegate(getContext()));
        adapter.addDelegate(createItemDelegate());
        list.setAdapter(adapter);
        content.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stacked over the list in the FrameLayout and hidden until showRows has a result to
        // judge.
        emptyView = Blankpage.create(getContext(), getString(R.string.folder_file_empty));
        emptyView.setVisibility(View.GONE);
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after emptyView and the adapter exist, because showRows writes to both when the
        // answers arrive.
        refresh();
        return content;
    }

    /**
     * The search row: searches this department's space.
     */
    protected SearchElementDelegate buildSearchDelegate() {
        SearchElementDelegate delegate = new SearchElementDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement element, int position) {
                // Without a department there is no space to search, so the tap is ignored.
                if (department != null) {
                    CybezoRedirector.openSearchFileFolder(DepartmentSpaceFolderListFragment.this, new SpaceLocation(department));
                }
            }
        });
        return delegate;
    }

    /**
     * The rows of the sub-departments.
     */
    protected DepartmentSpaceItemDelegate createDepartmentDelegate() {
        DepartmentSpaceItemDelegate delegate = new DepartmentSpaceItemDelegate(getContext());
        // Department rows on this page have no swipe menu.
        delegate.setSwipeEnabled(false);
        return delegate;
    }

    /**
     * The rows of the files and folders.
     */
    protected ListAdapterDelegate<BaseItem> createItemDelegate() {
        return new FolderSelectItemDelegate(getContext());
    }

    /**
     * Whether the list goes without its search row; read once, when the list is built.
     */
    public boolean isSearchHidden() {
        return false;
    }

    /**
     * Loads the sub-departments and the root's items again.
     */
    public void refresh() {
        // Nothing to load: the list keeps no rows and the empty view stays hidden.
        if (department == null) {
            return;
        }
        // Drops a department answer that is still pending, so an older result can't replace a
        // newer one.
        if (departmentRequest != null) {
            departmentRequest.dispose();
        }
        // Loaded on an io thread and delivered on the main thread, so children and the adapter are
        // only touched there.
        departmentRequest = ContactOperatorHelper.observeDepartment(getContext().getApplicationContext(), department.getId(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Department>() {
                    @Override
                    public void accept(Department loaded) {
                        // Cleared even when the answer is null or has no children, so a department
                        // without sub-departments shows none.
                        children.clear();
                        if (loaded != null && loaded.getChildren() != null) {
                            children.addAll(loaded.getChildren());
                        }
                        showRows();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        handleException(e);
                    }
                });
        // Fetches the folder items of the department's root; the answer replaces items wholesale
        // and triggers the same rebuild.
        NetEngine.request(FileFolderApi.getFolderItemsInDepartment(0, null, department.getId(), -1, -1))
                .enqueue(new NetCallBack<DataTypes.FolderItemBundle>() {
                    @Override
                    public void onSuccess(DataTypes.FolderItemBundle response) {
                        items.clear();
                        if (response != null) {
                            items.addAll(response.getItems());
                        }
                        showRows();
                    }

                    @Override
                    public void onError(Exception e) {
                        handleException(e);
                    }
                });
    }

    private void showRows() {
        // An answer can arrive after the fragment is detached, when getString and the views are no
        // longer usable.
        if (!isAdded()) {
            return;
        }
        // Example: with the search row, 2 sub-departments and 3 items, the rows are the search
        // row, 2 departments, a divider and 3 items, 7 in all; with no sub-departments the divider
        // is left out as well.
        List<Serializable> rows = new ArrayList<>();
        if (!isSearchHidden()) {
            rows.add(new SearchElement(getString(R.string.search_files)));
        }
        if (!children.isEmpty()) {
            rows.addAll(children);
            rows.add(new DividerElement());
        }
        rows.addAll(items);
        adapter.setItems(rows);
        // The empty view shows only when both lists are empty, over a list that may still hold the
        // search row.
        emptyView.setVisibility(children.isEmpty() && items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Stops the pending department subscription so its callback doesn't run for a destroyed
        // page.
        if (departmentRequest != null) {
            departmentRequest.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected String getPageTitle() {
        // Gives one title per department, e.g. DepartmentSpaceFolderListFragment_12 for id 12;
        // getClass gives subclasses their own prefix.
        return getClass().getSimpleName() + "_" + (department != null ? department.getId() : 0);
    }

    /**
     * Picks or unpicks a row's item (a file, a folder, or a department's space location) in the
     * selection this page is bound to, and redraws the rows.
     */
    protected class SelectController {
        /**
         * Records the choice in the SelectManager bound to this page, then redraws every row
         * rather than only the one tapped.
         */
        public void select(Serializable item, boolean selected) {
            SelectManager.setSelected(DepartmentSpaceFolderListFragment.this, item, selected);
            adapter.notifyDataSetChanged();
        }
    }
}
