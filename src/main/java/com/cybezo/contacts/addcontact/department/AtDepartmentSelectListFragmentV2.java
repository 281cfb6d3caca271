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
import com.cybezo.contacts.addcontact.common.MemberSelectListFragmentV2;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.addcontact.presenter.IMemberSelectView;
import com.cybezo.contacts.delegate.DepartmentItemDelegate;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.AppDebug;
import com.cybezo.model.department.Department;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetTaskCallBack;
import com.cybezo.search.common.IColleagueSearchManageView;

import java.util.HashMap;
import java.util.List;

/**
 * “提到”选择部门的列表
 */
public class AtDepartmentSelectListFragmentV2 extends MemberSelectListFragmentV2<Department> {

    /**
     * Set from the host activity in onCreate. The activity must implement
     * IColleagueSearchManageView, or the cast there throws.
     */
    IColleagueSearchManageView searchManageView;
    private String itemTypedId;
    private boolean allowMultiple;

    /**
     * The keys here must match the ones read in onCreate.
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
        // Multiple selection defaults to true when the argument is absent.
        allowMultiple = getArguments().getBoolean("allowMultiple", true);
        searchManageView = (IColleagueSearchManageView) getActivity();
    }

    @Override
    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {
        super.onActionBarReady(actionLayoutManager);
        if (actionLayoutManager != null) {
            actionLayoutManager.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The root page opens search under the generic select title; deeper pages use
                    // the department-search title.
                    searchManageView.showSearchPage(isRootPage() ? getString(R.string.select) : getString(R.string.search_departments));
                }
            });
        }
    }

    @NonNull
    @Override
    public AddMemberPresenter<Department> createPresenter() {
        return new AtDepartmentSelectPresenter(this, this);
    }

    @Override
    protected String getConfirmText() {
        return getString(R.string.done);
    }

    public class AtDepartmentSelectPresenter extends AddMemberPresenter<Department> {

        public AtDepartmentSelectPresenter(@NonNull BasePageInterface pageInterface, IMemberSelectView<Department> selectView) {
            super(pageInterface, selectView);
        }

        @Override
        public void setupDelegates(ListDelegationAdapter adapter) {
            // The checkbox state comes from SelectManager, keyed on the outer fragment, so the
            // list and the confirm step share one selection.
            adapter.addDelegate(new DepartmentItemDelegate(AtDepartmentSelectListFragmentV2.this.getActivity(), true, allowMultiple) {

                @Override
                protected boolean isDepartmentSelected(Department department) {
                    return SelectManager.isSelected(AtDepartmentSelectListFragmentV2.this, department);
                }
            });

            SearchElementDelegate seDelegate = new SearchElementDelegate(getContext());
            adapter.addDelegate(seDelegate);
            seDelegate.setOnSearchClickListener(new SearchElementDelegate.OnSearchClickListener() {
                @Override
                public void onSearch(View itemView) {
                    // Same entry point as the action-bar button, so both open search with the same
                    // title rule.
                    searchManageView.showSearchPage(isRootPage() ? getString(R.string.select) : getString(R.string.search_departments));
                }
            });
        }

        @Override
        protected void loadData(final MemberNetworkCallBack<List<Department>> callBack) {
            HashMap<String, Object> params = new HashMap<>();
            // The filter is sent only when an id was given; otherwise the request has no
            // item_typed_id parameter.
            if (!TextUtils.isEmpty(itemTypedId)) {
                params.put("item_typed_id", itemTypedId);
            }
            AppDebug.debug(AtDepartmentSelectListFragmentV2.this.getPageTitle(), "=============================>>>>>>>>>>>>>>>>>>> item_typed_id " + itemTypedId);
            NetEngine.create(UserApi.getDepartments(params, true))
                    .execute(new NetTaskCallBack<List<Department>>() {
                        @Override
                        public void onSuccess(int statusCode, List<Department> result, Throwable error) {
                            // A success callback can still carry an error. In that case it goes to
                            // onError and callBack is never called.
                            if (error != null) {
                                onError(error);
                            } else {
                                callBack.onDataLoaded(result);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            onError(error);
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
