/*
 * Lets the user walk the department tree one level at a time and tick departments into a shared
 * selection. Loading starts at a root department with id 0, and each title or row click fetches
 * that department from the server and shows its children through DepartmentTreeAdapter.
 * currentDepartment holds the department last requested and savedDepartment the one last shown;
 * savedDepartment is saved with the instance state and reused by pull-to-refresh. Selection is
 * stored in SelectManager under this fragment. The host activity must implement
 * IColleagueSelectManageView, which receives the confirm click and is told when the page is
 * destroyed.
 */
package com.cybezo.contacts.addcontact.department;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.cybezo.R;
import com.cybezo.api.DepartmentApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.framework.select.SelectPageInterface;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;


import java.util.List;

/**
 * Each SelectPageInterface method goes through the helper methods at the end of the class, so the
 * adapter, the check handler and the dialog all read and write the same SelectManager state.
 */
public class DepartmentSelectTreeListFragmentV2 extends BaseFragment implements SelectPageInterface<Department> {
    @ViewBind(id = R.id.listView)
    private RecyclerView recycleView;
    @ViewBind(id = R.id.emptypage)
    private FrameLayout mEmptyview;
    @ViewBind(id = R.id.refresh_layout)
    private CustomRefreshLayout refreshLayout;
    @ViewBind(id = R.id.pageContentContainer)
    protected PageContainer pageContiner;
    /**
     * Created in createContentView; loadDepartment uses it, so no load may start before the view
     * exists.
     */
    DepartmentTreeAdapter treeAdapter;
    /**
     * Set as soon as a load is requested, so it names the requested department even if that
     * request fails; the not-exist dialog reloads it.
     */
    Department currentDepartment;

    /**
     * The department last passed to showDepartment, possibly null; refresh reloads it, falling
     * back to the root when it is null.
     */
    private Department savedDepartment;

    IColleagueSelectManageView selectManageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement IColleagueSelectManageView, or this cast throws.
        selectManageView = (IColleagueSelectManageView) getBaseActivity();
    }

    @Override
    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {
        if (actionLayoutManager == null) {
            return;
        }
        // The label is the add text, plus the bracketed count when something is selected; with 3
        // departments selected the count string is built from "3". With none selected the button
        // is disabled.
        String done = getString(R.string.add);
        final StringBuilder doneText = new StringBuilder(done);
        List<Department> departments = SelectManager.getSelectedList(this, true);
        if (!departments.isEmpty()) {
            doneText.append(getString(R.string.en_bracket, String.valueOf(departments.size())));
        }
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder()
                .title(getString(R.string.select_department))
                .rightText(doneText.toString())
                .rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectManageView.onConfirm();
                    }
                })
                .rightEnabled(!departments.isEmpty())
                .build();
        actionLayoutManager.setParams(params);
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View departmentView = inflater.inflate(R.layout.departmentlist, null);
        // Fills the @ViewBind fields from the inflated layout; everything below uses those fields,
        // so this must come first.
        ViewBinder.bind(this, departmentView);
        recycleView.setLayoutManager(new LinearLayoutManager(activity));
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the department last shown, or the root when nothing has
                // been shown yet.
                Department selectedDepartment = savedDepartment;
                if (selectedDepartment == null) {
                    selectedDepartment = createRootDepartment();
                }
                loadDepartment(selectedDepartment);
            }
        });

        treeAdapter = new DepartmentTreeAdapter(activity) {

            @Override
            public void onBindViewHolder(DepartmentTreeAdapter.TreeReader holder, int position) {
                super.onBindViewHolder(holder, position);
                final Department department = getTreeItem(position);
                // The root and non-root rows get different title strings, while the icon is
                // described by the department's name.
                holder.getTextView().setText(department.isRoot() ? R.string.select_department_title_root : R.string.select_at_department_title);
                holder.getIconImageView().setContentDescription(department.getName());
                if (!department.isRoot()) {
                    holder.getImageView().setContentDescription(holder.getTextView().getText());
                }
                boolean selected = isDepartmentSelected(department);
                holder.getCheckBox().setChecked(selected);
                // A department with hasOnlyDepartment set cannot be ticked, but one already ticked
                // stays enabled so it can still be unticked.
                holder.getCheckBox().setEnabled(!department.hasOnlyDepartment() || selected);
            }
        };

        treeAdapter.setOnTitleClickListener(new DepartmentTreeAdapter.OnTitleClickListener<Department>() {
            @Override
            public void onTitleClick(Department item) {
                loadDepartment(item);
            }
        });

        treeAdapter.setOnCheckClickListener(new DepartmentTreeAdapter.OnTitleClickListener<Department>() {
            @Override
            public void onTitleClick(final Department department) {
                // Only an attempt to select is checked against canSelect; unticking is always
                // allowed.
                if (!isDepartmentSelected(department) && !canSelectDepartment(department)) {
                    AppDebug.debug(getPageTitle(), "this department is kicked, show dialog");
                    showNotExistDialog(department);
                    return;
                }

                setDepartmentSelected(department, !isDepartmentSelected(department));
                // Only the changed row is rebound, which refreshes its checkbox from
                // SelectManager.
                treeAdapter.notifyItemChanged(treeAdapter.indexOf(department));
            }
        });

        treeAdapter.setOnItemClickListener(new DepartmentTreeAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(Department item) {
                loadDepartment(item);
            }
        });

        recycleView.setAdapter(treeAdapter);
        return departmentView;
    }

    @Override
    public void onLoadData(boolean bringToFront, Bundle savedInstanceState) {
        super.onLoadData(bringToFront, savedInstanceState);
        // Data is loaded only when the page is brought to the front.
        if (!bringToFront) {
            return;
        }

        // A fresh start fetches the root with the loading indicator on, while a restore shows the
        // saved department without any network call; if nothing was saved, nothing is shown.
        if (savedInstanceState == null) {
            Department rootDepartment = createRootDepartment();
            loadDepartment(rootDepartment);
            pageContiner.setIsLoading(true);
        } else {
            savedDepartment = (Department) savedInstanceState.getSerializable("department_info");
            if (savedDepartment != null) {
                showDepartment(savedDepartment);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the department last shown, or null if none was, for onLoadData to restore.
        outState.putSerializable("department_info", savedDepartment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the host that this select page is gone.
        selectManageView.onSelectPageDestroy();
    }

    final Department createRootDepartment() {
        // Only the id is set; loadDepartment sends this id to fetch the top of the tree.
        Department rootDepartment = new Department();
        rootDepartment.setId(0L);
        return rootDepartment;
    }

    /**
     * load the data of department from the server
     *
     * @param department a empty Department which has the property of department id
     */
    protected void loadDepartment(final Department department) {
        currentDepartment = department;
        // The adapter is told the target department before the response arrives.
        treeAdapter.setCurrentDepartment(currentDepartment);
        NetEngine.request(DepartmentApi.getDepartmentInfo(department.getId(), false))
                .enqueue(new NetCallBack<DataTypes.DepartmentInfoBundle>() {
                    @Override
                    public void onSuccess(DataTypes.DepartmentInfoBundle result) {
                        // A null department in the result makes showDepartment show the empty
                        // page.
                        showDepartment(result.department);
                    }

                    @Override
                    public void onError(Exception e) {
                        // The current tree stays as it was.
                        handleException(e);
                        pageContiner.setIsLoading(false);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * The dialog cannot be cancelled; its button unticks the department if it is ticked and
     * reloads currentDepartment, so the list is rebuilt from fresh server data.
     */
    final void showNotExistDialog(final Department department) {
        DialogBuilder.builder()
                .title(getString(R.string.tips))
                .positiveText(getString(R.string.setting))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isDepartmentSelected(department)) {
                            setDepartmentSelected(department, false);
                        }
                        loadDepartment(currentDepartment);
                    }
                })
                .content(new DialogContent.TextTips(getContext()).text(getString(R.string.department_not_exist)))
                .cancelable(false)
                .build()
                .show(getActivity().getSupportFragmentManager(), "confirm");
        // The loading indicators stop as soon as the dialog opens, whether or not a request is
        // running.
        pageContiner.setIsLoading(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected String getPageTitle() {
        // Also serves as the tag of this class's debug logs.
        return DepartmentSelectTreeListFragmentV2.class.toString();
    }

    final void showDepartment(Department department) {
        // Stored even when null, so a later refresh falls back to the root.
        this.savedDepartment = department;
        if (department == null) {
            showEmptyPage();
        } else {
            // Root and non-root departments go to different adapter methods, each given the
            // department and its children.
            if (department.isRoot()) {
                treeAdapter.showRoot(department, department.getChildren());
            } else {
                treeAdapter.showChildren(department, department.getChildren());
            }
            hideEmptyPage();
        }
        // The list stays visible even when the empty page is shown.
        recycleView.setVisibility(View.VISIBLE);
        pageContiner.setIsLoading(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    protected void showEmptyPage() {
        // isShown is true only when the view and all its ancestors are visible, so the blank page
        // is built only while it is not on screen.
        if (!mEmptyview.isShown()) {
            String emptyContent = activity.getString(R.string.current_list_empty);
            Blankpage.show(getActivity(), mEmptyview, emptyContent, R.drawable.idon_blank_department);
            mEmptyview.setVisibility(View.VISIBLE);
        }
    }

    protected void hideEmptyPage() {
        mEmptyview.setVisibility(View.GONE);
        recycleView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleException(Throwable ex) {
        return super.handleException(ex);
    }

    @Override
    public void setSelected(Department department, boolean selected) {
        setDepartmentSelected(department, selected);
    }

    @Override
    public boolean isSelected(Department department) {
        return isDepartmentSelected(department);
    }

    @Override
    public boolean canSelect(Department u) {
        return canSelectDepartment(u);
    }

    public boolean isDepartmentSelected(Department department) {
        // The fragment itself is the SelectManager key, shared by every selection call in this
        // class.
        return SelectManager.isSelected(DepartmentSelectTreeListFragmentV2.this, department);
    }

    public void setDepartmentSelected(Department department, boolean selected) {
        SelectManager.setSelected(DepartmentSelectTreeListFragmentV2.this, department, selected);
    }

    public boolean canSelectDepartment(Department department) {
        return SelectManager.canSelect(DepartmentSelectTreeListFragmentV2.this, department);
    }

    @Override
    public int getSelectedCount() {
        return SelectManager.getSelectedCount(DepartmentSelectTreeListFragmentV2.this);
    }
}
