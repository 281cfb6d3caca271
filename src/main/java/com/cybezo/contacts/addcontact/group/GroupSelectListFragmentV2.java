/*
 * Lists groups for selection the same way the colleague list does. createPresenter supplies
 * GroupSelectPresenter, whose loadMembers calls loadGroups, and the result goes to the presenter's
 * callback. Subclasses such as AtGroupSelectListFragmentV2 override loadGroups to change the
 * source. The delegates draw groups as checkable rows plus a search row that opens the search for
 * groups, and groups are ordered and indexed by name.
 */
package com.cybezo.contacts.addcontact.group;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.R;
import com.cybezo.api.GroupApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.base.list.SearchElement;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.base.widget.addmember.ContactSelectParams;
import com.cybezo.contacts.addcontact.common.MemberSelectListFragmentV2;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.addcontact.presenter.IMemberSelectView;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Group;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.search.contact.ContactType;

import java.util.ArrayList;
import java.util.List;

/**
 * Select tab listing the enterprise's groups (group/group_list). Arguments: the
 * "contact_select_params" of the selection.
 */
public class GroupSelectListFragmentV2 extends MemberSelectListFragmentV2<Group> {
    /**
     * Never null after onCreate; its allowMultiple decides whether several groups may be checked.
     */
    protected ContactSelectParams selectParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments or params a default ContactSelectParams is used. It is set before
        // super.onCreate so it is ready for the base class.
        selectParams = args != null ? (ContactSelectParams) args.getSerializable("contact_select_params") : null;
        if (selectParams == null) {
            selectParams = new ContactSelectParams();
        }
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public AddMemberPresenter<Group> createPresenter() {
        return new GroupSelectPresenter(this, this);
    }

    @Override
    protected String getPageTitle() {
        return GroupSelectListFragmentV2.class.getSimpleName();
    }

    /**
     * Loads the groups to choose from; by default all groups of the enterprise.
     */
    protected void loadGroups(final AddMemberPresenter.MemberNetworkCallBack<List<Group>> callBack) {
        NetEngine.request(GroupApi.getGroupList()).enqueue(new NetCallBack<DataTypes.GroupListResponse>() {
            @Override
            public void onSuccess(DataTypes.GroupListResponse response) {
                // A null response gives null, which the presenter shows as a list holding only the
                // search row.
                callBack.onDataLoaded(response != null ? response.groups : null);
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
                // null is reported after the error so the list still shows, empty.
                callBack.onDataLoaded(null);
            }
        });
    }

    class GroupSelectPresenter extends AddMemberPresenter<Group> {

        GroupSelectPresenter(@NonNull BasePageInterface pageInterface, IMemberSelectView<Group> selectView) {
            super(pageInterface, selectView);
        }

        @Override
        protected void setupDelegates(ListDelegationAdapter adapter) {
            adapter.addDelegate(new GroupItemDelegate(getContext(), true, selectParams.allowMultiple) {
                @Override
                protected boolean isItemChecked(Group item) {
                    return isUserSelected(item);
                }
            });
            SearchElementDelegate searchDelegate = new SearchElementDelegate(getContext());
            searchDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
                @Override
                public void onItemClick(View itemView, SearchElement item, int position) {
                    // The search row opens the search for groups rather than contacts.
                    getSearchManageView().openColleagueSearch(ContactType.group);
                }
            });
            adapter.addDelegate(searchDelegate);
        }

        @Override
        protected void loadMembers(MemberNetworkCallBack<List<Group>> callBack) {
            loadGroups(callBack);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.group);
        }

        @Override
        protected String getItemText(Group item) {
            // The full name is the ordering text. getIndexLetter takes its first character, so a
            // name starting with neither a Latin letter nor a Chinese character falls under "#",
            // as does a null or empty name.
            return item.getName();
        }

        @Override
        protected String getSearchHint() {
            return getString(R.string.search_groups);
        }
    }
}
