/*
 * Search page that lists contacts, departments and groups matching a keyword. onCreate reads the
 * two parameter objects from the arguments, and createSearchCore returns a core whose fetchResult
 * picks one of three user endpoints, runs it with fetchSync and merges only the kinds the params
 * ask for. The core's loading callbacks drive the page-loading and refreshing flags, and search
 * starts every new keyword at the first page. setupAdapter registers one row delegate per kind;
 * tapping a row opens the matching detail or list screen.
 */
package com.cybezo.search.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.UserApi;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.base.widget.addmember.ContactSelectParams;
import com.cybezo.contacts.addcontact.group.GroupItemDelegate;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.contacts.delegate.DepartmentItemDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.searchItem.SimpleSearchResult;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.search.BaseSearchableAdapter;
import com.cybezo.service.search.ISearchPageInterface;
import com.cybezo.service.search.common.BaseSearchCore;
import com.cybezo.service.search.common.SearchBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchFragment extends SearchBaseFragment implements ISearchPageInterface {
    protected ContactSelectParams selectParams;
    ContactSearchParams searchParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys "ContactType" and "contact_select_params" must match those written by
        // ContactSearchTabFragment.newInstance, which passes its arguments bundle on to this page.
        searchParams = (ContactSearchParams) getArguments().getSerializable("ContactType");
        selectParams = (ContactSelectParams) getArguments().getSerializable("contact_select_params");
        // Missing select params become a default instance, so fetchResult can read filterInactive
        // and filterMe without a null check.
        if (selectParams == null) {
            selectParams = new ContactSelectParams();
        }
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult fetchResult(String KeyWord, int pageIndex) throws Exception {
                try {
                    DataTypes.ContactsItemBundle contactBundle;
                    long fileId = searchParams.getFileId();
                    long reviewId = searchParams.getReviewId();
                    // A positive fileId takes priority: if fileId is 12 and reviewId is 5, only
                    // file contacts are searched. A value of zero or below means that scope is
                    // unset.
                    if (fileId > 0) {
                        contactBundle = NetEngine.request(UserApi.searchFileContacts(KeyWord, fileId, searchParams.containContact(), searchParams.containDepartment(), searchParams.contaGroup(), pageIndex)).fetchSync();
                    } else if (reviewId > 0) {
                        contactBundle = NetEngine.request(UserApi.searchReviewContacts(KeyWord, reviewId, searchParams.containContact(), searchParams.containDepartment(), searchParams.contaGroup(), pageIndex)).fetchSync();
                    } else {
                        // Only this unscoped branch passes selectParams.filterInactive and
                        // filterMe; the file and review searches ignore them.
                        contactBundle = NetEngine.request(UserApi.getContacts(null, searchParams.containContact(), searchParams.containDepartment(), searchParams.contaGroup(), selectParams.filterInactive, selectParams.filterMe, KeyWord, pageIndex, true)).fetchSync();
                    }
                    // The list is raw because it mixes Contact, Group and Department items. They
                    // are always added in the order contacts, groups, departments, and a kind the
                    // params exclude is dropped even when the server returned it.
                    List contacts = new ArrayList<>();
                    if (searchParams.containContact() && contactBundle.contacts != null) {
                        contacts.addAll(contactBundle.contacts);
                    }
                    if (searchParams.contaGroup() && contactBundle.groups != null) {
                        contacts.addAll(contactBundle.groups);
                    }
                    if (searchParams.containDepartment() && contactBundle.departments != null) {
                        contacts.addAll(contactBundle.departments);
                    }
                    return new SimpleSearchResult(KeyWord, contacts);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            @Override
            protected void onLoadingChanged(boolean isLoadingMore, boolean isRefreshed) {
                // Page loading is switched on only for a plain search, neither loading more nor
                // refreshing. Otherwise the state is left unchanged.
                if (isLoadingMore || isRefreshed) {
                    return;
                }
                setPageLoading(true);
            }

            @Override
            protected void onPageUpdated(String key, int totalcount, int pageIndex) {
                // After each page arrives, refreshing is set to true when there is no adapter or
                // it holds no rows, and to false otherwise. Page loading is switched off in both
                // cases, pairing with onLoadingChanged.
                if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                    setRefreshing(true);
                } else {
                    setRefreshing(false);
                }
                setPageLoading(false);
            }
        };
    }

    @Override
    protected void setupAdapter(@NonNull BaseSearchableAdapter adapter) {
        Context context = getContext();
        ContactItemDelegate contactItem = new ContactItemDelegate(context, false, false);
        contactItem.setOnItemClickListener(new ItemClickListener<Contact>() {
            @Override
            public void onItemClick(View v, Contact item, int position) {
                CybezoRedirector.openContactDetailForUser(getBaseActivity(), item);
            }
        });
        adapter.addDelegate(contactItem);

        DepartmentItemDelegate departmentItem = new DepartmentItemDelegate(context, false, false);
        departmentItem.setOnItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View v, Department item, int position) {
                CybezoRedirector.openDepartmentList(getBaseActivity(), item, false);
            }
        });
        adapter.addDelegate(departmentItem);

        GroupItemDelegate groupItemDelegate = new GroupItemDelegate(context, false, false);
        groupItemDelegate.setOnItemClickListener(new ItemClickListener<Group>() {
            @Override
            public void onItemClick(View v, Group item, int position) {
                CybezoRedirector.openGroupMemberList(getBaseActivity(), item);
            }
        });
        adapter.addDelegate(groupItemDelegate);
    }

    @Override
    protected boolean isSearchable() {
        return false;
    }

    @Override
    protected String getPageTitle() {
        return "ContactSearchPage";
    }


    @Override
    public void search(String text) {
        // Each new text goes through searchFirstPage, so a changed keyword starts again from the
        // first page.
        searchCore.searchFirstPage(text);
    }
}
