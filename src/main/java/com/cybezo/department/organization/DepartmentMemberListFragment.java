/*
 * Shows one department's sub-departments and members in a pull-to-refresh list, starting from the
 * department in the arguments or else the root department. Loading starts two independent network
 * requests, one for department info and one for member users, and each one calls finishLoading
 * when it succeeds or fails. That call ends the refresh and reveals the list. Tapping a
 * sub-department pushes another instance of the same fragment class for it, so the page stack
 * walks down the organization tree. Subclasses can replace the adapter factory and the two member
 * exclusion filters.
 */
package com.cybezo.department.organization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.DepartmentApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.department.DepartmentChildrenAndMembersAdapter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.file.folderlist.adapters.element.FooterElement;
import com.cybezo.file.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.ContactService;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactType;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

@Route(path = "/app/fragment/DepartmentMemberListFragment")
public class DepartmentMemberListFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the host activity, so any host must implement
     * IColleagueSearchManageView or attaching throws ClassCastException.
     */
    IColleagueSearchManageView searchManageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        searchManageView = (IColleagueSearchManageView) activity;
    }

    @ViewBind(id = R.id.page_content)
    private PageContainer pageContainer;
    @ViewBind(id = R.id.refresh_layout)
    private CustomRefreshLayout refreshLayout;
    @ViewBind(id = R.id.list)
    private RecyclerView recyclerView;
    /**
     * Starts as the argument or root department and is replaced by the fetched department once its
     * info arrives.
     */
    protected Department department;
    protected DepartmentChildrenAndMembersAdapter adapter;

    /**
     * Holds both load subscriptions so that onDetach can drop them together.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            department = (Department) bundle.getSerializable("department");
        }

        if (department == null) {
            // Falls back to the root department when no argument is given; the result can still be
            // null, which getCurrentDepartment handles.
            department = DepartmentService.getInstance(getContext()).queryRootDepartment();
        }
    }

    @Override
    public void onActionBarReady(ActionLayoutManager actionBar) {
        super.onActionBarReady(actionBar);
        if (actionBar != null) {
            actionBar.setTitle(department != null ? department.getName() : "");
        }
    }

    @NonNull
    @Override
    public String getStackTag() {
        // Falls back to the arguments when the field is still null.
        Department dept = department;
        if (dept == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                dept = (Department) bundle.getSerializable("department");
            }
        }

        if (dept != null) {
            // A department with id 42 gives the class name followed by @42, so each department
            // gets its own stack entry.
            return DepartmentMemberListFragment.class.getName() + "@" + dept.getId();
        }

        // Without any department the base class's tag is used.
        return super.getStackTag();
    }

    @Override
    protected String getPageTitle() {
        return DepartmentMemberListFragment.class.getSimpleName();
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle bundle) {
        View contentView = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        contentView.setBackgroundResource(R.color.page_background_default);
        // Binding must run before setupViews, which uses the bound view fields.
        ViewBinder.bind(this, contentView);
        setupViews();
        return contentView;
    }

    @Override
    public void onLoadData(boolean isRestoreData, Bundle savedInstanceState) {
        super.onLoadData(isRestoreData, savedInstanceState);
        loadData();
    }

    private void setupViews() {
        final FragmentActivity activity = getActivity();
        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));

        // Shows the loading state and hides the list until finishLoading makes it visible.
        pageContainer.setIsLoading(true);//加载数据中
        recyclerView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(activity));
        adapter = createAdapter();
        adapter.refresh();
        adapter.setDepartment(department);

        recyclerView.setAdapter(adapter);

        pageContainer.setEmptyPage(Blankpage.create(activity, getString(R.string.has_no_colleague)));

        pageContainer.setIsEmpty(false);

        pageContainer.bindAdapter(adapter);
    }

    /**
     * Overridable factory that registers the search row and footer delegates and wires the contact
     * tap, department tap and department long-press handlers.
     */
    protected DepartmentChildrenAndMembersAdapter createAdapter() {
        DepartmentChildrenAndMembersAdapter adapter = new DepartmentChildrenAndMembersAdapter(getActivity());
        SearchElementDelegate searchDelegate = new SearchElementDelegate(getContext());
        searchDelegate.setOnItemClickListener(new SearchClickListener(this));
        adapter.addDelegate(searchDelegate);
        adapter.setContactClickListener(new ContactClickListener(this));
        adapter.setDepartmentClickListener(new DepartmentClickListener(this));
        adapter.setDepartmentLongClickListener(new DepartmentLongClickListener(this));
        adapter.addDelegate(new FooterElementDelegate(getContext()));
        return adapter;
    }

    /**
     * Each flag is set false when its request starts and true when it succeeds or fails;
     * finishLoading does not read them.
     */
    boolean departmentInfoLoaded = false;

    boolean membersLoaded = false;

    /**
     * Starts both requests without waiting for either; used by the first load and by
     * pull-to-refresh.
     */
    final void loadData() {
        loadDepartmentInfo();
        loadMembers();

    }

    @SuppressLint("CheckResult")
    private void loadDepartmentInfo() {
        departmentInfoLoaded = false;
        // Results are delivered on the main thread because the consumers update the adapter and
        // views.
        Disposable disposable = NetEngine.request(DepartmentApi.getDepartmentInfo(getCurrentDepartment().getId(), false)).observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DepartmentInfoConsumer(this), new DepartmentInfoErrorConsumer(this));

        disposables.add(disposable);

    }

    @SuppressLint("CheckResult")
    private void loadMembers() {
        membersLoaded = false;
        Disposable disposable = NetEngine.request(DepartmentApi.getDepartmentUsers(getCurrentDepartment().getId(), true)).observe()
                .map(userListBundle -> {
                    if (userListBundle.success && userListBundle.users != null) {
                        ContactService.getInstance(getContext()).replace(userListBundle.users);
                    }
                    return userListBundle;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(userListBundle -> {
                    if (userListBundle != null && userListBundle.success && userListBundle.users != null) {
                        // Filters only when a subclass opts in, removing through the iterator so
                        // the list can be edited while it is walked without a
                        // ConcurrentModificationException.
                        if (excludeCurrentUser() || excludeInactive()) {
                            UserInfo userInfo = AppDataCache.getUserInfo();
                            ListIterator<Contact> listIterator = userListBundle.users.listIterator();
                            while (listIterator.hasNext()) {
                                Contact contact = listIterator.next();
                                // The current user is dropped first even if also inactive; the
                                // else-if keeps one element from being removed twice, which the
                                // iterator would reject.
                                if (excludeCurrentUser() && userInfo.equals(contact)) {
                                    listIterator.remove();
                                } else if (excludeInactive() && !contact.is_active()) {
                                    listIterator.remove();
                                }
                            }

                        }
                        adapter.setContacts(userListBundle.users);
                        // A footer row tells the user that more members exist than were returned.
                        if (userListBundle.has_more) {
                            adapter.appendItem(new FooterElement(getString(R.string.has_more_search_for_all)));
                        }

                        // Keeps the select-all row's check state in line with the newly loaded
                        // contacts.
                        if (adapter.commonElement != null) {
                            adapter.commonElement.isChecked = areAllContactsSelected();
                        }
                    }
                    // Runs even for an unsuccessful or empty bundle so the loading state always
                    // ends.
                    membersLoaded = true;
                    finishLoading();
                }, new MembersErrorConsumer(this));
        disposables.add(disposable);

    }

    /**
     * Each request calls this on success and on failure, so one load calls it twice; the first
     * call already shows the list with whatever data has arrived.
     */
    public void finishLoading() {
        refreshLayout.finishRefresh();
        pageContainer.setIsLoading(false);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.refreshItems();
    }

    /**
     * Never returns null: it falls back to the root department, then to a placeholder with id 0
     * that is not stored in the field, so the next call tries the root lookup again.
     */
    protected Department getCurrentDepartment() {
        if (department == null) {
            department = DepartmentService.getInstance(getContext()).queryRootDepartment();
        }
        if (department == null) {
            Department rootDepartment = new Department();
            rootDepartment.setId(0L);
            return rootDepartment;
        }
        return department;
    }

    /**
     * Checks every Contact row against SelectManager and ignores other row types; an empty list
     * counts as all selected. Example: rows [search row, A selected, B unselected] return false at
     * B.
     */
    protected boolean areAllContactsSelected() {
        List<Serializable> users = adapter.getItems();
        if (users != null && !users.isEmpty()) {
            for (Serializable serializable : users) {
                if (serializable instanceof Contact) {
                    if (!SelectManager.isSelected(DepartmentMemberListFragment.this, serializable)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public IColleagueSearchManageView getSearchManageView() {
        return searchManageView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops pending subscriptions so late results no longer reach the views; clear, unlike
        // dispose, leaves the container usable if the fragment attaches again.
        disposables.clear();
    }

    /**
     * Subclass hook; when true, the signed-in user is removed from the member list.
     */
    protected boolean excludeCurrentUser() {
        return false;
    }

    /**
     * Subclass hook; when true, contacts that are not active are removed from the member list.
     */
    protected boolean excludeInactive() {
        return false;
    }

    static class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
      final DepartmentMemberListFragment fragment;
  
      PullRefreshListener(DepartmentMemberListFragment fragment) {
        this.fragment = fragment;
      }
  
      /**
       * Pull-to-refresh reloads both the department info and the members.
       */
      public void onRefresh() {
        this.fragment.loadData();
      }
    }

    static class SearchClickListener implements ItemClickListener<SearchElement> {
      final DepartmentMemberListFragment fragment;

      SearchClickListener(DepartmentMemberListFragment fragment) {
        this.fragment = fragment;
      }

      /**
       * The search row opens the host activity's colleague search.
       */
      public void onItemClick(View view, SearchElement element, int position) {
        this.fragment.getSearchManageView().openColleagueSearch(ContactType.contact);
      }
    }

    static class ContactClickListener implements ItemClickListener<Contact> {
      final DepartmentMemberListFragment fragment;

      ContactClickListener(DepartmentMemberListFragment fragment) {
        this.fragment = fragment;
      }

      /**
       * A member opens his detail page; there is no enclosing folder.
       */
      public void onItemClick(View view, Contact contact, int position) {
        if (this.fragment.getActivity() != null) {
          CybezoRedirector.openContactDetailInFolder(this.fragment.getActivity(), contact, -1);
        }
      }
    }

    static class DepartmentClickListener implements ItemClickListener<Department> {
      final DepartmentMemberListFragment fragment;

      DepartmentClickListener(DepartmentMemberListFragment fragment) {
        this.fragment = fragment;
      }

      /**
       * A sub-department opens as the next page of the stack, with its own sub-departments and
       * members.
       */
      public void onItemClick(View view, Department department, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("department", department);
        // Uses the runtime class, so a subclass keeps opening pages of its own kind.
        this.fragment.openFragment(new FragmentIntent(this.fragment.getClass()).bundle(bundle));
      }
    }

    static class DepartmentLongClickListener implements ItemClickListener<Department> {
      final DepartmentMemberListFragment fragment;

      DepartmentLongClickListener(DepartmentMemberListFragment fragment) {
        this.fragment = fragment;
      }

      /**
       * A long press on a sub-department opens the search over that department's members.
       */
      public void onItemClick(View view, Department department, int position) {
        if (this.fragment.getActivity() != null) {
          CybezoRedirector.openSearchDepartmentMember(this.fragment.getActivity(), department);
        }
      }
    }

    static class DepartmentInfoConsumer implements Consumer<DataTypes.DepartmentInfoBundle> {
      final DepartmentMemberListFragment fragment;
  
      DepartmentInfoConsumer(DepartmentMemberListFragment fragment) {
        this.fragment = fragment;
      }
  
      public void accept(DataTypes.DepartmentInfoBundle bundle) throws Exception {
        handleDepartmentInfo(bundle);
      }

      /**
       * Sorts the children by descending order value, then replaces the shown sub-departments and
       * the fragment's department with the fetched one. A bundle without a department or children
       * leaves both unchanged but still ends loading.
       */
      public void handleDepartmentInfo(DataTypes.DepartmentInfoBundle bundle) throws Exception {
        if (bundle.department != null && bundle.department.getChildren() != null) {
          Collections.sort(bundle.department.getChildren(), (department1, department2) -> department2.getOrder() - department1.getOrder());
          if (bundle.department != null) {
            this.fragment.adapter.setDepartments(bundle.department.getChildren());
          }
          // Later reloads and the stack tag use this fetched department.
          this.fragment.department = bundle.department;
          this.fragment.adapter.setDepartment(this.fragment.department);
        }
        this.fragment.departmentInfoLoaded = true;
        this.fragment.finishLoading();
      }
    }

    static class DepartmentInfoErrorConsumer implements Consumer<Throwable> {
      final DepartmentMemberListFragment fragment;
  
      DepartmentInfoErrorConsumer(DepartmentMemberListFragment fragment) {
        this.fragment = fragment;
      }
  
      public void accept(Throwable throwable) throws Exception {
        handleDepartmentError(throwable);
      }

      public void handleDepartmentError(Throwable e) throws Exception {
        // Logs a warning and shows a toast, then still ends loading so the member list is shown.
        AnalysisManager.trackError(this.fragment.activity, (Exception) e, "warn");
        this.fragment.departmentInfoLoaded = true;
        MessageToast.showResText(this.fragment.activity, R.string.exception_department_info_failure);
        this.fragment.finishLoading();
      }
    }

    static class MembersErrorConsumer implements Consumer<Throwable> {
      final DepartmentMemberListFragment fragment;
  
      MembersErrorConsumer(DepartmentMemberListFragment fragment) {
        this.fragment = fragment;
      }
  
      public void accept(Throwable throwable) throws Exception {
        handleMembersError(throwable);
      }

      public void handleMembersError(Throwable e) throws Exception {
        // Member failures go to the fragment's general exception handling instead of a toast.
        this.fragment.handleException(e);
        this.fragment.membersLoaded = true;
        this.fragment.finishLoading();
      }
    }
}
