/*
 * Lists departments from the server as checkable rows for a selection flow, optionally narrowed by
 * an item_typed_id argument. A search row in the list and the action bar's right button both open
 * the department search of the host activity, which must implement IColleagueSearchManageView. The
 * fragment reads its arguments and keeps the selection in SelectManager, while the inner presenter
 * supplies the row delegates, the network load, the title, the row text and the search hint.
 * Checked state is always looked up under the fragment, not the presenter.
 */
package com.cybezo.contacts.addcontact.department;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.R;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.CybezoTextUtils;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.base.list.SearchElement;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.contacts.addcontact.common.MemberSelectListFragmentV2;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.addcontact.presenter.IMemberSelectView;
import com.cybezo.contacts.delegate.DepartmentItemDelegate;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.AppDebug;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactType;

import java.util.HashMap;
import java.util.List;

/**
 * “提到”选择部门的列表
 */
public class AtDepartmentSelectListFragmentV2 extends MemberSelectListFragmentV2<Department> {

    /**
     * Taken from the host activity in onCreate; a host that does not implement the interface makes
     * that cast throw.
     */
    IColleagueSearchManageView searchManageView;
    /**
     * Sent to the server only when non-empty; when null or empty, the request goes out without it.
     */
    private String itemTypedId;
    private boolean allowMultiple;

    /**
     * Returns only the bundle; the caller must set it as this fragment's arguments, using the keys
     * that onCreate reads.
     */
    public static Bundle newArguments(String itemTypedId, boolean allowMultiple) {
        Bundle bundle = new Bundle();
        bundle.putString("item_typed_id", itemTypedId);
        bundle.putBoolean("allowMultiple", allowMultiple);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemTypedId = getArguments().getString("item_typed_id");
        // Multiple selection is on unless the arguments turn it off.
        allowMultiple = getArguments().getBoolean("allowMultiple", true);
        searchManageView = (IColleagueSearchManageView) getActivity();
    }

    @Override
    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {
        super.onActionBarReady(actionLayoutManager);
        // The right button gets its listener only when an action bar exists.
        if (actionLayoutManager != null) {
            actionLayoutManager.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the department search of the host activity.
                    searchManageView.openColleagueSearch(ContactType.department);
                }
            });
        }
    }

    @NonNull
    @Override
    public AddMemberPresenter<Department> createPresenter() {
        // The fragment is passed both as the page and as the select view the presenter reports to.
        return new AtDepartmentSelectPresenter(this, this);
    }

    @Override
    protected String getConfirmText() {
        return getString(R.string.done);
    }

    /**
     * Not static, so it reads allowMultiple, itemTypedId and searchManageView straight from the
     * enclosing fragment.
     */
    public class AtDepartmentSelectPresenter extends AddMemberPresenter<Department> {

        public AtDepartmentSelectPresenter(@NonNull BasePageInterface pageInterface, IMemberSelectView<Department> selectView) {
            super(pageInterface, selectView);
        }

        @Override
        public void setupDelegates(ListDelegationAdapter adapter) {
            // The checked state comes from SelectManager keyed by the fragment, the same key the
            // fragment's selection uses.
            adapter.addDelegate(new DepartmentItemDelegate(AtDepartmentSelectListFragmentV2.this.getActivity(), true, allowMultiple) {

                @Override
                protected boolean isItemChecked(Department department) {
                    return SelectManager.isSelected(AtDepartmentSelectListFragmentV2.this, department);
                }
            });

            SearchElementDelegate seDelegate = new SearchElementDelegate(getContext());
            adapter.addDelegate(seDelegate);
            seDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
                @Override
                public void onItemClick(View itemView, SearchElement item, int position) {
                    // Same entry point as the action-bar button.
                    searchManageView.openColleagueSearch(ContactType.department);
                }
            });
        }

        @Override
        protected void loadMembers(final MemberNetworkCallBack<List<Department>> callBack) {
            // A fresh map for each load, so a previous item_typed_id never carries over.
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(itemTypedId)) {
                params.put("item_typed_id", itemTypedId);
            }
            AppDebug.debug(AtDepartmentSelectListFragmentV2.this.getPageTitle(), "=============================>>>>>>>>>>>>>>>>>>> item_typed_id " + itemTypedId);
            NetEngine.request(UserApi.getDepartments(params, true))
                    .enqueue(new NetCallBack<DataTypes.ContactsItemBundle>() {
                        @Override
                        public void onSuccess(DataTypes.ContactsItemBundle result) {
                            // The department list is handed on as received; callBack gets nothing
                            // else.
                            callBack.onDataLoaded(result.departments);
                        }

                        @Override
                        public void onError(Exception e) {
                            // callBack is never called on failure.
                            AtDepartmentSelectListFragmentV2.this.handleException(e);
                        }
                    });
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.select_department);
        }

        @Override
        protected String getItemText(Department item) {
            return CybezoTextUtils.getDepartmentName(item);
        }

        @Override
        protected String getSearchHint() {
            return getString(R.string.search_departments);
        }
    }
}
