/*
 * Base fragment for picking members from a list with an alphabet side bar. onCreate takes the
 * hosting activity as both the selection manager and the search manager and asks the subclass for
 * a presenter. createContentView then binds the views, and setupViews hands the adapter to that
 * presenter. Rows arrive through showItems and index letters through showIndexLetters, while
 * selection state lives in SelectManager, keyed by this fragment. A reload shows the loading
 * state, and both pull-to-refresh and the delayed reload call presenter.loadData.
 */
package com.cybezo.contacts.addcontact.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.framework.select.SelectPageInterface;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.addcontact.presenter.IMemberSelectView;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.user.User;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.widget.view.AssortView;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.io.Serializable;
import java.util.List;

public class MemberSelectListFragmentV2<T extends User> extends BaseFragment implements SelectPageInterface<T>, IMemberSelectView<T> {
    /**
     * Set in onCreate from createPresenter; subclasses must return a real presenter, because
     * setupViews, reloads and side-bar lookups use it without a null check.
     */
    AddMemberPresenter<T> presenter;
    @ViewBind(id = R.id.page_content)
    private PageContainer pageContainer;
    @ViewBind(id = R.id.refresh_layout)
    private CustomRefreshLayout refreshLayout;
    @ViewBind(id = R.id.list)
    protected RecyclerView recyclerView;
    @ViewBind(id = R.id.sideBar)
    protected AssortView sideBar;
    /**
     * Holds mixed rows such as users, headers and dividers, but its isEmpty looks only at User
     * rows.
     */
    protected EmptyableListDelegationAdapter<Serializable> adapter;
    private IColleagueSelectManageView selectManageView;
    private IColleagueSearchManageView searchManageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts require the host activity to implement these interfaces; otherwise onCreate
        // throws ClassCastException.
        selectManageView = (IColleagueSelectManageView) getBaseActivity();
        searchManageView = (IColleagueSearchManageView) getBaseActivity();
        // Runs before any subclass code that follows super.onCreate, so subclass fields are still
        // unset while the presenter is being built.
        presenter = createPresenter();
    }

    @Override
    @NonNull
    public AddMemberPresenter<T> createPresenter() {
        return null;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the root element of the layout are
        // not applied here.
        View view = inflater.inflate(R.layout.member_with_sidebar_layout, null);
        view.setBackgroundResource(R.color.page_background_default);
        // Fills the @ViewBind fields; setupViews must come after this because it uses them.
        ViewBinder.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onLoadData(boolean isReLoad, Bundle savedInstanceState) {
        super.onLoadData(isReLoad, savedInstanceState);
        // On reload the list is hidden and the loading page shown, and data is requested 200 ms
        // later; otherwise the adapter only redraws its current rows.
        if (isReLoad) {
            recyclerView.setVisibility(View.GONE);
            pageContainer.setIsLoading(true);
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            }, 200);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    protected void setupViews() {
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        sideBar.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortChanged(String s) {
                onAssortChanged(s);
            }
        });
        adapter = new EmptyableListDelegationAdapter<Serializable>() {

            // The list counts as empty while it holds no user entries
            @Override
            public boolean isEmpty() {
                for (Serializable object : getItems()) {
                    if (object instanceof User) {
                        return false;
                    }
                }
                return true;
            }
        };
        // The presenter gets the adapter before the adapter is attached to the RecyclerView.
        presenter.setupAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(getContext(), getString(R.string.no_content)));
        // The empty page carries the no-content text; the container is then bound to the adapter,
        // whose isEmpty counts only User rows.
        pageContainer.setIsEmpty(false);
        pageContainer.bindAdapter(adapter);
    }

    /**
     * The side bar's letter changed: the list scrolls so the first member with that index letter
     * is on top. A letter without members leaves the list where it is.
     */
    protected void onAssortChanged(String letter) {
        // Searches the adapter's current rows, so header rows inserted by subclasses are counted;
        // with two header rows, a letter whose first member is at index 0 of the members maps to
        // position 2.
        int position = presenter.indexOfLetter(adapter.getItems(), letter);
        // The cast holds because setupViews installs a LinearLayoutManager; offset 0 puts the row
        // at the top edge.
        if (position >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Undoes what a reload did: ends pull-to-refresh, shows the list again and leaves the loading
     * state.
     */
    protected void hideLoading() {
        refreshLayout.finishRefresh();
        recyclerView.setVisibility(View.VISIBLE);
        pageContainer.setIsLoading(false);
    }

    private void reloadData() {
        presenter.loadData();
    }

    @Override
    protected String getPageTitle() {
        return MemberSelectListFragmentV2.class.toString();
    }

    @Override
    public boolean isPageAlive() {
        return false;
    }

    @Override
    public boolean isUserSelected(T user) {
        return SelectManager.isSelected(this, user);
    }

    @Override
    public void setUserSelected(T user, boolean selected) {
        SelectManager.setSelected(this, user, selected);
    }

    @Override
    public boolean toggleUserSelected(T user) {
        return SelectManager.toggle(this, user);
    }

    @Override
    public int getSelectedCount() {
        return SelectManager.getSelectedCount(this);
    }

    @Override
    public void showItems(List<Serializable> items) {
        // New rows end both the refresh spinner and the loading page before they replace the
        // adapter's items.
        hideLoading();
        adapter.setItems(items);
    }

    @Override
    public void showIndexLetters(List<String> indexLetters) {
        sideBar.setLetters(indexLetters);
    }

    protected String getConfirmText() {
        // Default confirm label; AtColleagueSelectListFragment returns a different one.
        return getString(R.string.add);
    }

    public IColleagueSelectManageView getSelectManageView() {
        return selectManageView;
    }

    public IColleagueSearchManageView getSearchManageView() {
        return searchManageView;
    }
}
