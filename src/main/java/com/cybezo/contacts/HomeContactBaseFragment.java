/*
 * Shows the contacts home page: a search row, an optional organization section, then a contact
 * list that subclasses supply. Loading runs in two phases on TaskBuilder: ContactFromCacheLoader
 * reads local data, and ContactFromNetWorkLoader fetches contacts and the user's detail, then
 * writes them back to local services. Both end in showContacts, which builds a flat list of mixed
 * row types that the delegation adapter routes to the matching delegate. The shared loaded flag
 * stops a late cache result from replacing network data. The invite action in the action bar
 * fetches an enterprise invite link and copies it to the clipboard.
 */
package com.cybezo.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.UserGuide;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.list.DividerElement;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.base.list.TitleElement;
import com.cybezo.base.list.TitleElementDelegate;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.file.folderlist.adapters.element.FooterElement;
import com.cybezo.file.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.file.space.holder.DepartmentSpaceHolderV2;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.UserDetailService;
import com.cybezo.model.department.Department;
import com.cybezo.model.sort.ContactSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactType;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public abstract class HomeContactBaseFragment extends BaseFragment {
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;
    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    /**
     * Kept as a field because showContacts must give it the root department before rows are bound.
     */
    DepartmentSpaceItemDelegate departmentDelegate;

    /**
     * Saved so the delayed invite guide can anchor to the right-hand action view once it exists.
     */
    protected ActionLayoutManager actionLayoutManager2;
    private ListDelegationAdapter<Serializable> adapter;
    private UserDetail userDetail;
    private ArrayList<Contact> contacts;
    /**
     * Reset to false at the start of each load and set to true by the network result; the cache
     * result is shown only while it is still false.
     */
    private boolean loaded = false;

    /**
     * A user with isShowContactStar gets the enterprise variant, which lists marked users with a
     * title and footer; any other user gets the common variant, which lists all contacts.
     */
    public static HomeContactBaseFragment createFragment(Context context) {
        UserInfo contact = SettingProvider.getContact(context);
        if (contact.isShowContactStar()) {
            return new HomeContactEnterpriseFragment();
        } else {
            return new HomeContactCommonFragment();
        }
    }

    @Override
    protected String getPageTitle() {
        return HomeContactBaseFragment.class.getSimpleName();
    }

    @Override
    public void onActionBarReady(ActionLayoutManager layoutManager) {
        super.onActionBarReady(layoutManager);
        if (layoutManager != null) {
            actionLayoutManager2 = layoutManager;
            ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().title(getString(R.string.Contacts));
            UserInfo userInfo = SettingProvider.getContact(getActivity());
            // The invite button appears only for users allowed to invite, and a tap runs
            // loadContacts, which requests the invite link.
            if (userInfo.isCan_invite()) {
                builder.rightText(getString(R.string.invite)).rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadContacts();
                    }
                });
            }
            layoutManager.setParams(builder.build());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 25 is the result of the department list; a returned deleted_contact is removed from
        // this page's list after a 200 ms post.
        if (requestCode == 25) {
            if (resultCode == Activity.RESULT_OK) {
                final Contact contact = (Contact) data.getSerializableExtra("deleted_contact");
                if (contact != null) {
                    postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            removeContact(contact);
                        }
                    }, 200);
                }
            }
        }
    }

    @Override
    public boolean isPageAlive() {
        return true;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // ViewBinder fills the @ViewBind fields from this view, and setupViews needs those fields,
        // so the two calls must run in this order.
        View view = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        ViewBinder.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onLoadData(boolean start, Bundle savedInstanceState) {
        super.onLoadData(start, savedInstanceState);
        // Only a starting load shows the spinner and schedules the invite guide; the guide waits
        // 300 ms and is shown only if the action bar's right view exists by then.
        if (start) {
            showLoading();
            UserInfo userInfo = AppDataCache.getUserInfo();
            if (userInfo.isCan_invite()) {
                postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        if (actionLayoutManager2 != null && actionLayoutManager2.getRightView() != null) {
                            UserGuide.showInviteGuide(getContext(), actionLayoutManager2.getRightView());
                        }
                    }
                }, 300);
            }
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        loaded = false;
        // A starting load runs both loaders; any other call runs only the cache loader.
        // Pull-to-refresh in setupViews runs only the network loader.
        startLoaders(true, start);
    }

    /**
     * Shows a blocking loading dialog under tag "loading" and dismisses it in the result callback,
     * which also runs when the request failed and returned null; only a non-null response is
     * copied and announced.
     */
    void loadContacts() {
        LoadingBuilder.builder().message(getString(R.string.loading)).build().show(getSupportFragmentManager(), "loading");
        TaskBuilder.getInstance().execute(new GetEnterpriseInviteLink() {
            @Override
            protected void onInviteLinkReceived(ProcessParam param, DataTypes.InviteLinkResponse response) {
                LoadingBuilder.dismiss(getSupportFragmentManager(), "loading");
                if (response != null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.copy_static_link_success), Toast.LENGTH_SHORT).show();
                    ThirdPartyRedirect.copyToClipboard(HomeContactBaseFragment.this.getContext(), response.invite_link);
                }
            }
        });
    }

    void showLoading() {
        pageContainer.setIsLoading(true);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread, so it can be called from loader callbacks as well as UI code.
     */
    void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setupViews() {
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startLoaders(false, true);
            }
        });
        pageContainer.setEmptyPage(Blankpage.create(getContext(), getString(R.string.has_no_colleague)));
        // Starts non-empty; showContacts decides the real empty state once data arrives.
        pageContainer.setIsEmpty(false);

        // Each delegate handles one row class, so every item type placed in the list by
        // showContacts needs a delegate registered here.
        adapter = new ListDelegationAdapter<>();
        departmentDelegate = new DepartmentSpaceItemDelegate(getActivity());
        departmentDelegate.setOnItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View itemView, Department entry, int position) {
                // A department, the root included, opens its sub-departments and members. Results
                // come back under request code 25 (see onActivityResult).
                if (entry != null) {
                    CybezoRedirector.openDepartmentList(getActivity(), entry, true);
                }
            }
        });
        adapter.addDelegate(departmentDelegate);

        ContactItemDelegate contactItemDelegate = new ContactItemDelegate(getActivity(), false, false);
        contactItemDelegate.setOnItemClickListener(new ItemClickListener<Contact>() {
            @Override
            public void onItemClick(View itemView, Contact entry, int position) {
                // A contact opens its detail page; there is no enclosing folder.
                CybezoRedirector.openContactDetailInFolder(getActivity(), entry, -1);
            }
        });
        adapter.addDelegate(contactItemDelegate);

        adapter.addDelegate(new TitleElementDelegate(getActivity()));
        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(getActivity());
        searchElementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View itemView, SearchElement entry, int position) {
                // Opens the colleague search across contacts, departments and groups, in
                // non-selecting mode.
                CybezoRedirector.openSearchColleague(getBaseActivity(), ContactSearchParams.buildByType(ContactType.contact, ContactType.department, ContactType.group).setSelectable(false));
            }
        });
        adapter.addDelegate(searchElementDelegate);
        adapter.addDelegate(new DividerElementDelegate(getActivity()));
        adapter.addDelegate(new FooterElementDelegate(getActivity()));

        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    public void startLoaders(boolean cacheLoader, boolean networkLoader) {
        if (cacheLoader) {
            TaskBuilder.getInstance().execute(new ContactFromCacheLoader());
        }
        if (networkLoader) {
            TaskBuilder.getInstance().execute(new ContactFromNetWorkLoader());
        }
    }

    /**
     * Returns a new list and leaves the input unchanged; null input gives null. Example: ids [3,
     * 5, 9] with current user 5 gives [3, 9].
     */
    protected ArrayList<Contact> excludeCurrentUser(ArrayList<Contact> entries) {
        if (entries == null) return null;
        UserInfo self = SettingProvider.getContact(getActivity());
        ArrayList<Contact> fix = new ArrayList<Contact>();
        for (Contact item : entries) {
            if (item.getId() != self.getId()) {
                fix.add(item);
            }
        }
        return fix;
    }

    /**
     * Row order is search, then organization title, root department, other departments, divider,
     * then contact title, contacts, footer. Example: with departments hidden and no contacts,
     * departmentListEmpty and userListEmpty both stay true and the empty page shows.
     */
    protected void showContacts(ArrayList<Contact> data) {
        this.contacts = data;
        List<Serializable> entries = new ArrayList<Serializable>();

        entries.add(new SearchElement(getString(R.string.search_colleagues)));

        boolean departmentListEmpty = true;
        //显示组织架构
        if (userDetail != null && userDetail.isDepartment_visible()) {
            entries.add(new TitleElement(getString(R.string.organization)));

            ArrayList<Department> departments = new ArrayList<Department>();
            if (userDetail.getDepartments() != null) {
                for (Department entry : userDetail.getDepartments()) {
                    // A department whose path equals the root's name is skipped here because the
                    // root is inserted separately at index 0.
                    if (!entry.getPath().equals(userDetail.getRoot_department().getName())) {
                        departments.add(entry);
                    }
                }
            }
            //加入根目录
            Department rootDepartment = userDetail.getRoot_department();
            departments.add(0, rootDepartment);
            // The root was just added, so this is false whenever the organization section is
            // shown, and the empty page then never appears.
            departmentListEmpty = departments.size() == 0;
            entries.addAll(departments);
            departmentDelegate.setRootDepartment(userDetail.getRoot_department());
            entries.add(new DividerElement());
        }
        //显示用户列表
        boolean userListEmpty = true;
        if (contacts != null && contacts.size() > 0) {
            userListEmpty = false;
        }

        //显示通讯录标题
        String title = getTitleText();
        if (!TextUtils.isEmpty(title)) {
            // The title row appears only when there is at least one contact to head.
            if (contacts != null && contacts.size() > 0) {
                entries.add(new TitleElement(title));
            }
        }
        entries.addAll(contacts);
        //设置最后条目文案
        String footerText = getFooterText();
        if (!TextUtils.isEmpty(footerText)) {
            entries.add(new FooterElement(footerText));
        }

        // The adapter takes a freshly built list each time, so any earlier rows, including removed
        // ones, are replaced as a whole.
        adapter.setItems(entries);
        hideLoading();

        pageContainer.setIsEmpty(departmentListEmpty && userListEmpty);
    }

    /**
     * Finds the contact with indexOf, which relies on Contact equality, then notifies just that
     * position; a contact not in the list changes nothing.
     */
    protected void removeContact(Contact contact) {
        List<Serializable> data = adapter.getItems();
        int position = data.indexOf(contact);
        if (position >= 0) {
            data.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Title shown above the contact list, or null for none.
     */
    protected abstract String getTitleText();

    /**
     * Text of the footer item, or null for none.
     */
    protected abstract String getFooterText();

    /**
     * Runs from the network loader's process step; returns contacts with the current user
     * excluded, or null when the request failed.
     */
    protected abstract ArrayList<Contact> fetchContacts();

    /**
     * Runs from the cache loader's process step; null means there is nothing local to show.
     */
    protected abstract ArrayList<Contact> loadCachedContacts();

    /**
     * Sorts in place by name, ascending, before the list reaches showContacts.
     */
    private void sortContacts(ArrayList<Contact> data) {
        if (data != null) {
            ContactSort contactSort = new ContactSort(Sort.Type.name, Sort.Order.asc);
            Collections.sort(data, contactSort.getComparator());
        }
    }

    private class ContactFromCacheLoader extends BaseProcessable {

        @Override
        protected Object process(ProcessParam processParam) throws Exception {
            return loadFromCache(processParam);
        }

        @Override
        protected void onResult(ProcessParam processParam, Object result) {
            onCacheLoaded(processParam, (ArrayList<Contact>) result);
        }

        protected ArrayList<Contact> loadFromCache(ProcessParam param) {
            return loadCachedContacts();
        }

        /**
         * Needs both cached contacts and a cached UserDetail for the current user; without either,
         * nothing is shown and the spinner stays until the network result.
         */
        protected void onCacheLoaded(final ProcessParam param, final ArrayList<Contact> data) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                UserInfo userInfo = AppDataCache.getUserInfo();
                userDetail = UserDetailService.getInstance().queryById(userInfo.getId());
                // Skipped once the network result has arrived, so slower cache reads never
                // overwrite fresher server data.
                if (data != null && userDetail != null && !loaded) {
                    sortContacts(data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showContacts(data);
                        }
                    });
                }
            }
        }
    }

    private class ContactFromNetWorkLoader extends BaseProcessable {

        @Override
        protected Object process(ProcessParam processParam) throws Exception {
            return loadFromNetwork(processParam);
        }

        @Override
        protected void onResult(ProcessParam processParam, Object result) {
            onNetworkLoaded(processParam, (ArrayList<Contact>) result);
        }

        /**
         * Fetches contacts first, then the current user's detail. A failed detail request is
         * passed to handleException and leaves userDetail unchanged; a successful one replaces
         * both the field and the stored copy that the cache loader reads next time.
         */
        protected ArrayList<Contact> loadFromNetwork(ProcessParam param) {
            ArrayList<Contact> contacts = fetchContacts();

            Contact userInfo = SettingProvider.getContact(getActivity());

            DataTypes.UserDetailBundle detailBundle = null;
            try {
                detailBundle = NetEngine.request(UserApi.getUserDetail(userInfo.getId(), -1)).fetchSync();
            } catch (Exception e) {
                handleException(e);
            }
            if (detailBundle != null && detailBundle.user != null) {
                userDetail = detailBundle.user;
                UserDetailService.getInstance().replace(userDetail);
            }
            return contacts;

        }

        protected void onNetworkLoaded(ProcessParam param, final ArrayList<Contact> data) {
            // Set even when data is null, so a later cache result is dropped after any network
            // attempt.
            loaded = true;
            if (data != null) {
                sortContacts(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showContacts(data);
                    }
                });
            } else {
                // On failure only the spinner is hidden; rows already shown from the cache stay.
                hideLoading();
            }
        }
    }

    private class GetEnterpriseInviteLink extends BaseProcessable {

        @Override
        protected Object process(ProcessParam processParam) throws Exception {
            return fetchInviteLink(processParam);
        }

        @Override
        protected void onResult(ProcessParam processParam, Object result) {
            onInviteLinkReceived(processParam, (DataTypes.InviteLinkResponse) result);
        }

        /**
         * On failure the error is shown according to its type: a toast for a missing link, a
         * non-cancelable dialog with the server message when enterprise seats are used up, and the
         * activity's handler otherwise. Nothing is shown if the activity is gone. Null is returned
         * in every failure case.
         */
        protected DataTypes.InviteLinkResponse fetchInviteLink(final ProcessParam param) {
            try {
                return NetEngine.request(EnterpriseApi.getInviteLink()).fetchSync();
            } catch (final Exception e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    NetworkException.NetExcep netExcep = ExpectedExceptionHandler.getExceptionType(e);
                    if (netExcep == NetworkException.NetExcep.invite_link_not_exist) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), getResources().getString(R.string.invite_link_not_exit), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (netExcep == NetworkException.NetExcep.enterprise_seats_used_up) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogBuilder.builder().title(getString(R.string.tips)).positiveText(getString(R.string.ok))
                                        .alertType(DialogBuilder.ALERT_TYPE.ERROR).content(new DialogContent.TextTips(getContext()).text(e.getMessage()))
                                        .cancelable(false).build().show(getActivity().getSupportFragmentManager(), "enterprise_up");
                            }
                        });
                    } else {
                        ((BaseActivity) getActivity()).handleException(e);
                    }
                }
                return null;
            }
        }

        /**
         * Empty hook that loadContacts overrides to dismiss its dialog and copy the link.
         */
        protected void onInviteLinkReceived(final ProcessParam param, DataTypes.InviteLinkResponse response) {
        }
    }

    /**
     * Renders department rows. Every row is bound together with the root department, and the row
     * equal to selectedDepartment is drawn without the divider.
     */
    private static class DepartmentSpaceItemDelegate extends ListAdapterDelegate<Department> {
        private LayoutInflater inflater;
        private Drawable divider;
        private Department rootDepartment;
        private Department selectedDepartment;

        public DepartmentSpaceItemDelegate(Context context) {
            inflater = LayoutInflater.from(context);
            divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
        }

        @Override
        protected void onBindViewHolder(@NonNull Department entry, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            DepartmentSpaceHolderV2 spaceHolderV2 = (DepartmentSpaceHolderV2) holder;
            spaceHolderV2.bindWithParent(entry, rootDepartment);
            spaceHolderV2.setDivider(entry.equals(selectedDepartment) ? null : divider);
        }

        @Override
        protected Class getItemClass() {
            return Department.class;
        }

        public void setSelectedDepartment(Department selectedDepartment) {
            this.selectedDepartment = selectedDepartment;
        }

        public void setRootDepartment(Department rootDepartment) {
            this.rootDepartment = rootDepartment;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.department_item_v2, parent, false);
            return new DepartmentSpaceHolderV2(view);
        }
    }

}
