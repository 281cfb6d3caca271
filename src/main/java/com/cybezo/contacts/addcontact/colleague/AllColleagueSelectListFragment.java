/*
 * Lists colleagues for selection through AllColleaguePresenter, which createPresenter supplies.
 * The presenter's loadMembers calls loadColleagues, which fetches either one department's users or
 * all contacts, runs them through filter and reports the result to the presenter's callback. Its
 * delegates draw contacts as checkable rows, checked when isUserSelected says so, plus a search
 * row that opens the colleague search for contacts. onCreate reads the arguments into
 * selectParams, department and showActionBar, which the presenter and onActionBarReady use
 * afterwards.
 */
package com.cybezo.contacts.addcontact.colleague;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.R;
import com.cybezo.api.DepartmentApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.CybezoTextUtils;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.base.list.SearchElement;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.base.widget.addmember.ContactSelectParams;
import com.cybezo.contacts.addcontact.common.MemberSelectListFragmentV2;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.addcontact.presenter.IMemberSelectView;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.search.contact.ContactType;

import java.util.ArrayList;
import java.util.List;

/**
 * Colleagues to pick from: everyone the user can see (user/contacts), or the members of one
 * department when the "department" argument is given. The "contact_select_params" argument
 * filters inactive colleagues and the user himself and says whether several may be picked;
 * "showActionBar" false leaves the action bar to the host.
 */
@Route(path = "/app/fragment/AllColleagueSelectListFragment")
public class AllColleagueSelectListFragment extends MemberSelectListFragmentV2<Contact> {
    /**
     * Never null after onCreate: a new ContactSelectParams is used when none is given.
     */
    protected ContactSelectParams selectParams;
    /**
     * When set, only this department's users are loaded and the action bar title shows its name.
     */
    protected Department department;
    private boolean showActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing arguments are read as an empty bundle, so every field falls back to its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        selectParams = (ContactSelectParams) args.getSerializable("contact_select_params");
        if (selectParams == null) {
            selectParams = new ContactSelectParams();
        }
        department = (Department) args.getSerializable("department");
        showActionBar = args.getBoolean("showActionBar", false);
        // The fields are filled before super.onCreate, so they are ready for whatever the base
        // class does there.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {
        super.onActionBarReady(actionLayoutManager);
        // showActionBar defaults to false, so the title is only set when the caller asks for it:
        // the department's name if one is given, otherwise the select-member text.
        if (showActionBar && actionLayoutManager != null) {
            actionLayoutManager.setTitle(department != null ? CybezoTextUtils.getDepartmentName(department) : getString(R.string.select_member));
        }
    }

    @NonNull
    @Override
    public AddMemberPresenter<Contact> createPresenter() {
        return new AllColleaguePresenter(this, this);
    }

    @Override
    protected String getPageTitle() {
        return AllColleagueSelectListFragment.class.getSimpleName();
    }

    /**
     * Loads the colleagues and reports them to callBack; null on failure.
     */
    protected void loadColleagues(final AddMemberPresenter.MemberNetworkCallBack<List<Contact>> callBack) {
        if (department != null) {
            // Both branches load asynchronously; the presenter's loadData moves whatever reaches
            // callBack onto the UI thread.
            NetEngine.request(DepartmentApi.getDepartmentUsers(department.getId(), false)).enqueue(new NetCallBack<DataTypes.DepartmentContactsBundle>() {
                @Override
                public void onSuccess(DataTypes.DepartmentContactsBundle response) {
                    // A null response or user list gives null from filter, which the presenter
                    // shows as an empty list.
                    callBack.onDataLoaded(filter(response != null ? response.users : null));
                }

                @Override
                public void onError(Exception e) {
                    handleException(e);
                    // The error goes to handleException first. A null result is still reported so
                    // the presenter shows an empty list.
                    callBack.onDataLoaded(null);
                }
            });
        } else {
            // filterInactive is sent with the request and applied again in filter.
            NetEngine.request(UserApi.getUsers(selectParams.filterInactive)).enqueue(new NetCallBack<DataTypes.ContactsItemBundle>() {
                @Override
                public void onSuccess(DataTypes.ContactsItemBundle response) {
                    callBack.onDataLoaded(filter(response != null ? response.contacts : null));
                }

                @Override
                public void onError(Exception e) {
                    handleException(e);
                    callBack.onDataLoaded(null);
                }
            });
        }
    }

    /**
     * Drops inactive colleagues and the user himself when the select params ask for it.
     */
    protected final List<Contact> filter(List<Contact> contacts) {
        // null passes through as null; an empty list gives a new empty list.
        if (contacts == null) {
            return null;
        }
        // Without cached user info the self check is skipped and the user stays in the list.
        UserInfo me = AppDataCache.getUserInfo();
        List<Contact> result = new ArrayList<>();
        for (Contact contact : contacts) {
            // Example: with filterInactive and filterMe both true, inactive colleagues and the
            // user himself are dropped, and all others are kept in their order.
            if (selectParams.filterInactive && !contact.is_active()) {
                continue;
            }
            if (selectParams.filterMe && me != null && me.getId() == contact.getId()) {
                continue;
            }
            result.add(contact);
        }
        return result;
    }

    class AllColleaguePresenter extends AddMemberPresenter<Contact> {

        AllColleaguePresenter(@NonNull BasePageInterface pageInterface, IMemberSelectView<Contact> selectView) {
            super(pageInterface, selectView);
        }

        @Override
        protected void setupDelegates(ListDelegationAdapter adapter) {
            // true makes the rows selectable; allowMultiple comes from the select params, and each
            // row's check state comes from isUserSelected.
            adapter.addDelegate(new ContactItemDelegate(getContext(), true, selectParams.allowMultiple) {
                @Override
                protected boolean isItemChecked(Contact item) {
                    return isUserSelected(item);
                }
            });
            SearchElementDelegate searchDelegate = new SearchElementDelegate(getContext());
            searchDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
                @Override
                public void onItemClick(View itemView, SearchElement item, int position) {
                    // Tapping the search row opens the colleague search for the contact type.
                    getSearchManageView().openColleagueSearch(ContactType.contact);
                }
            });
            adapter.addDelegate(searchDelegate);
        }

        @Override
        protected void loadMembers(MemberNetworkCallBack<List<Contact>> callBack) {
            // Loading goes through the fragment so that AllColleagueTeamSelectFragment can change
            // the source by overriding loadColleagues.
            loadColleagues(callBack);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.Contacts);
        }

        @Override
        protected String getItemText(Contact item) {
            // This first-letter text, not the full name, is what AddMemberPresenter derives the
            // index letter and order from.
            return CybezoTextUtils.getFirstLetter(item);
        }

        @Override
        protected String getSearchHint() {
            return getString(R.string.search_colleagues);
        }
    }
}
