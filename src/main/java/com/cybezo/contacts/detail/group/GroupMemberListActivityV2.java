/*
 * Shows a group's members under a search row. onCreate reads the group from the intent and finds
 * the views. It wires both row types into the one adapter and then calls loadMembers, which
 * pull-to-refresh also calls. Each request ends in showMembers, whether it succeeds, fails or is
 * skipped for a missing group. showMembers rebuilds the whole list and clears the loading and
 * refresh states. The views must be found before the first loadMembers, because showMembers
 * touches refreshLayout and pageContainer.
 */
package com.cybezo.contacts.detail.group;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.GroupApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Members of a group (group/user_list), with a search row on top. Intent extra "groupinfo" is the
 * Group. A member opens his detail page; the search row opens the search over the group's
 * members.
 */
public class GroupMemberListActivityV2 extends BaseActionBarActivity {
    private Group group;
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * One list of Serializable items holds both the SearchElement row and the Contact rows; the
     * two delegates added in onCreate draw them.
     */
    private final ListDelegationAdapter<Serializable> adapter = new ListDelegationAdapter<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is missing; loadMembers and initActionContent both check for
        // that.
        group = (Group) getIntent().getSerializableExtra("groupinfo");
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list);

        SearchElementDelegate searchDelegate = new SearchElementDelegate(this);
        searchDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement item, int position) {
                CybezoRedirector.openSearchGroupMember(GroupMemberListActivityV2.this, group);
            }
        });
        adapter.addDelegate(searchDelegate);
        ContactItemDelegate memberDelegate = new ContactItemDelegate(this, false, false);
        memberDelegate.setOnItemClickListener(new ItemClickListener<Contact>() {
            @Override
            public void onItemClick(View view, Contact contact, int position) {
                CybezoRedirector.openContactDetailInFolder(GroupMemberListActivityV2.this, contact, -1);
            }
        });
        adapter.addDelegate(memberDelegate);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(this, getString(R.string.no_content)));
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }
        });
        // Only the first load sets the loading state; a pull-to-refresh relies on the refresh
        // layout's own indicator, and showMembers clears both.
        pageContainer.setIsLoading(true);
        loadMembers();
    }

    private void loadMembers() {
        // Without a group no request is made, and the list shows just the search row with the
        // empty flag set.
        if (group == null) {
            showMembers(null);
            return;
        }
        NetEngine.request(GroupApi.getGroupMembers(group.getId(), false, null, false)).enqueue(new NetCallBack<DataTypes.GroupMemberListBundle>() {
            @Override
            public void onSuccess(DataTypes.GroupMemberListBundle response) {
                // A null response is treated like an empty member list.
                showMembers(response != null ? response.users : null);
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
                // The list is replaced, not kept, so a failed refresh removes members shown before
                // and leaves only the search row.
                showMembers(null);
            }
        });
    }

    private void showMembers(List<Contact> members) {
        // A new list every time: the search row is always position 0, and the members follow in
        // the order of the response.
        List<Serializable> items = new ArrayList<>();
        items.add(new SearchElement(getString(R.string.search_members)));
        if (members != null) {
            items.addAll(members);
        }
        adapter.setItems(items);
        refreshLayout.finishRefresh();
        pageContainer.setIsLoading(false);
        // The empty flag ignores the search row, e.g. 0 members gives a one-item list with isEmpty
        // true.
        pageContainer.setIsEmpty(members == null || members.isEmpty());
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(group != null ? group.getName() : getString(R.string.group))
                    .showBack(true)
                    .build());
        }
        return true;
    }

    @Override
    public String getPageName() {
        // The page name is the class's simple name, "GroupMemberListActivityV2".
        return GroupMemberListActivityV2.class.getSimpleName();
    }
}
