/*
 * Loads the departments the user belongs to and shows them as one section of the mixed home list,
 * with a loading row until the first list arrives. loadMore emits up to three departments from the
 * local DepartmentService (only when nothing has loaded yet), then the server's list. Each list
 * passes through onDepartmentsLoaded on the main thread, which replaces the rows and then asks the
 * server for per-department item counts. Those counts are kept in directItemCounts and copied onto
 * the departments by applyDirectItemCounts. FolderMainPage also reads the departments list to fill
 * its title drop-down.
 */
package com.cybezo.file.folderlist.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.cybezo.api.DepartmentApi;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import android.graphics.Point;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.file.folderlist.adapters.element.ItemLoadingDelegate;
import com.cybezo.file.space.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderMainDepartmentDataFragment extends BaseMixedListDataFragment implements IBookMarkView {

    /**
     * Rows of this section, replaced whole by each delivered list; package-private because
     * FolderMainPage reads it for the title drop-down.
     */
    final ArrayList<Department> departments = new ArrayList<>();
    /**
     * Item counts keyed by department id, filled by putAll and never cleared, so a count from an
     * earlier answer stays until a later answer overwrites that id.
     */
    final HashMap<Long, Integer> directItemCounts = new HashMap<>();

    /**
     * Whether a department list has arrived in the current loadMore cycle; while it is false and
     * the list is empty, getItemCount and getItem show the single loading row.
     */
    boolean loaded = false;
    BookMarkPresenter bookMarkPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners set in createDepartmentDelegate call this presenter, so it has to exist
        // before any row is bound.
        bookMarkPresenter = new BookMarkPresenter(this, this);
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        Context context = getContext();
        // The loading delegate is registered beside the department delegate because getItem
        // returns a LoadingElement while nothing has loaded.
        delegates.add(new ItemLoadingDelegate(context));
        delegates.add(createDepartmentDelegate());
    }

    protected DepartmentSpaceItemDelegate createDepartmentDelegate() {
        DepartmentSpaceItemDelegate delegate = new DepartmentSpaceItemDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department item, int position) {
                bookMarkPresenter.jumpToPage(getContext(), item);
            }
        });
        delegate.setSwipeMenuListener(new OnSwipeMenuClickListener<Department>() {
            @Override
            public void onMenuClick(Department item, View view, MenuItemBean bean, int position, Point absPoint) {
                // The chosen menu entry is passed on only by its text, so the presenter picks the
                // action from the label.
                bookMarkPresenter.handleMenuAction(item, bean.text);
            }
        });
        delegate.setSwipeEnabled(true);
        UserInfo userInfo = AppDataCache.getUserInfo();
        // Department space rows are enabled only when the status is exactly 1; getItemCount
        // handles -1 separately, and FolderMainPage leaves the section out for 0.
        delegate.setDepartmentSpaceEnabled(userInfo.getSpaceDepartmentStatus() == 1);
        return delegate;
    }


    private void onDepartmentsLoaded(List<Department> departmentList) {
        // The old flag tells the first list of a cycle from later ones. In a first load, the local
        // list arrives with wasLoaded false and goes to loadData(true); the server list then
        // arrives with wasLoaded true and only triggers notifyDataChanged.
        final boolean wasLoaded = loaded;
        loaded = true;
        departments.clear();
        // A null list empties the section rather than keeping the old rows.
        if (departmentList != null) {
            departments.addAll(departmentList);
        }
        showState(wasLoaded, true);
        // Counts are requested only when there is at least one department, so no empty id list is
        // sent.
        if (departments.size() > 0) {
            loadDepartmentDetails();
        }
    }

    /**
     * skipLoad is the loaded flag from before the change, so the base-class loadData runs only
     * when nothing had been shown yet; otherwise the rows are just redrawn.
     */
    private void showState(boolean skipLoad, boolean firstTime) {
        if (!skipLoad) {
            loadData(firstTime);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Copies only the counts present in the map onto matching departments and leaves the others
     * unchanged, then redraws. It runs from doFinally, so the list is redrawn after both a
     * successful and a failed count request.
     */
    final void applyDirectItemCounts() {
        for (Department department : departments) {
            Integer count = directItemCounts.get(department.getId());
            if (count != null) {
                department.setDirect_item_count(count);
            }
        }
        notifyDataChanged();
    }

    /**
     * 加载一些更详细的数据.
     */
    protected void loadDepartmentDetails() {
        // The answer is merged by id, so the order of this list does not affect which department
        // gets which count.
        final List<Long> ids = new ArrayList<>();
        for (Department department : departments) {
            ids.add(department.getId());
        }

        NetEngine.request(DepartmentApi.getDepartmentItemCounts(ids))
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The displayed counts come from directItemCounts, which the answer fills.
                        applyDirectItemCounts();
                    }
                })
                .subscribe(new SimpleObserver<DataTypes.DepartmentItemCountsResponse>() {
                    @Override
                    public void deliver(DataTypes.DepartmentItemCountsResponse response) {
                        // The response is itself a map and is merged into the cache; the counts
                        // reach the rows only in doFinally.
                        directItemCounts.putAll(response);
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadMore() {
        // The local cache is read only while nothing has loaded, so a refresh after a successful
        // load goes straight to the server.
        Observable<List<Department>> localObservable = null;
        if (!loaded) {
            localObservable = Observable.create(new ObservableOnSubscribe<List<Department>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Department>> e) throws Exception {
                    // Reads at most three departments from local storage; a null or empty result
                    // emits nothing and just completes, which leaves the loading row in place.
                    List<Department> departmentList = DepartmentService.getInstance(getActivity()).queryByLimit(3);
                    if (departmentList != null && !departmentList.isEmpty()) {
                        e.onNext(departmentList);
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io());
        }

        // Reset before subscribing, so the first list delivered in this cycle has wasLoaded false
        // and goes through loadData(true).
        loaded = false;
        Observable<List<Department>> remoteObservable = Observable.create(new ObservableOnSubscribe<List<Department>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Department>> e) throws Exception {
                // Runs synchronously on the io scheduler; an empty server list emits nothing, so
                // whatever the local query showed stays on screen.
                DataTypes.UserDepartmentsResponse response = NetEngine.request(DepartmentApi.getUserDepartments()).fetchSync();
                if (response != null && response.departments.size() > 0) {
                    e.onNext(response.departments);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());


        // concat subscribes to the server only after the local query completes, so local rows
        // always arrive first.
        Observable<List<Department>> tempObservable = localObservable != null ? Observable.concat(localObservable, remoteObservable) : remoteObservable;
        tempObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<List<Department>>() {
                    @Override
                    public void deliver(List<Department> value) {
                        FolderMainDepartmentDataFragment.this.onDepartmentsLoaded(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        FolderMainDepartmentDataFragment.this.handleException(e);
                        // Both on error and on completion, showState gets the current flag: if no
                        // list arrived in this cycle, loaded is false and loadData(false) runs;
                        // otherwise the rows are only redrawn.
                        showState(loaded, false);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        showState(loaded, false);
                    }
                });
    }


    @Override
    public int getItemCount() {
        // Examples: five departments with status -1 give one row; no departments before any load
        // give the single loading row; no departments after a load give zero rows.
        int count = departments.size();
        UserInfo userInfo = AppDataCache.getUserInfo();
        // A status of -1 caps the section at one row, whatever the number of departments.
        if (userInfo != null && userInfo.getSpaceDepartmentStatus() == -1) {
            if (count > 1) {
                count = 1;
            }
        }
        if (count <= 0 && !loaded) {
            return 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Same condition as the placeholder case in getItemCount, so the single row shown is the
        // loading element.
        if (departments.size() <= 0 && !loaded) {
            return new ItemLoadingDelegate.LoadingElement();
        } else {
            // A position past the list yields null instead of throwing.
            try {
                return departments.get(position);
            } catch (Exception es) {
                return null;
            }
        }
    }

    @Override
    public void onBookMarkChanged(IBookMarkBean bookMarkBean, boolean isBookMark) {
        // Only department bookmarks belong to this section; if the department is not among the
        // current rows, nothing is redrawn.
        if (bookMarkBean instanceof Department) {
            int index = indexOfItem(bookMarkBean);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }
    }
}
