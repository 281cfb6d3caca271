/*
 * Hosts the member picker as tabs and decides which tabs to build from its arguments. An item
 * gives a collaborator tab, plus department and group tabs when the item has them. A review id
 * gives a single reviewer or approver tab, and neither key gives the colleague tab plus department
 * and group tabs. Item and group modes wait for a network call and build their tabs on the UI
 * thread, while a page container around the tab content shows the loading state. The
 * ContactSelectParams read in onCreate control multiple selection, the department tab and whether
 * only colleagues are offered.
 */
package com.cybezo.contacts.addcontact.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.R;
import com.cybezo.api.GroupApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.tab.BaseTabLayoutFragment;
import com.cybezo.base.widget.addmember.ContactSelectParams;
import com.cybezo.contacts.addcontact.colleague.AllColleagueSelectListFragment;
import com.cybezo.contacts.addcontact.colleague.AllColleagueTeamSelectFragment;
import com.cybezo.contacts.addcontact.colleague.AtColleagueSelectListFragment;
import com.cybezo.contacts.addcontact.department.AtDepartmentSelectListFragmentV2;
import com.cybezo.contacts.addcontact.department.DepartmentSelectTreeListFragmentV2;
import com.cybezo.contacts.addcontact.group.AtGroupSelectListFragmentV2;
import com.cybezo.contacts.addcontact.group.GroupSelectListFragmentV2;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.view.PageContainer;

@Route(path = "/contacts/fragment/SelectedColleagueTabLayout")
public class SelectedColleagueTabLayout extends BaseTabLayoutFragment {
    private PageContainer pageContainer;
    ContactSelectParams selectParams;

    /**
     * Item mode; the item key takes priority over a review id in addTabItems.
     */
    public static Bundle createItemArguments(BaseItem item, ContactSelectParams selectParams) {
        Bundle args = createArguments(selectParams);
        args.putSerializable("item", item);
        return args;
    }

    /**
     * Review mode; isReview true gives the reviewer tab and false the approver tab, and the title
     * in onActionBarReady follows the same flag.
     */
    public static Bundle createReviewArguments(long reviewId, boolean isReview, ContactSelectParams selectParams) {
        Bundle args = createArguments(selectParams);
        args.putLong("review_id", reviewId);
        args.putBoolean("isReview", isReview);
        return args;
    }

    public static Bundle createArguments(ContactSelectParams selectParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact_select_params", selectParams);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any tab is built, because every tab builder reads allowMultiple or the
        // visibility flags from it.
        selectParams = (ContactSelectParams) getArguments().getSerializable("contact_select_params");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = super.createContentView(inflater, savedInstanceState);
        // The tab content goes inside a page-with-loading layout so that setLoading can cover it
        // while tabs are being fetched.
        View withoutToolBar = inflater.inflate(R.layout.pagecontent_with_loading, null);
        pageContainer = (PageContainer) withoutToolBar.findViewById(R.id.pageContentContainer);
        ((FrameLayout) withoutToolBar.findViewById(R.id.content)).addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Starts out not loading; the network modes switch loading on themselves.
        setLoading(false);
        return withoutToolBar;
    }

    protected void setLoading(boolean isLoading) {
        // pageContainer is null until createContentView runs, so earlier calls do nothing.
        if (pageContainer != null) {
            pageContainer.setIsLoading(isLoading);
        }
    }

    @Override
    protected void setupTabs() {
        addTabItems();
        // Only the review path adds its tab synchronously, so only it can set up the tab manager
        // here; the item and group paths do it in their callbacks.
        if (getArguments().containsKey("review_id")) {
            getTabLayoutManager().setupWith(getChildFragmentManager(), getDefaultTabTag());
        }
    }

    @Override
    protected void addTabItems() {
        // Hidden until a mode finds more than one tab to show.
        getTabLayout().setVisibility(View.GONE);
        final Bundle bundle = getArguments();
        if (bundle.containsKey("item")) {
            loadItemMembers((BaseItem) bundle.get("item"));
        } else if (bundle.containsKey("review_id")) {
            // A review id without isReview is treated as a reviewer request, matching the default
            // of true used for the title.
            if (bundle.containsKey("isReview")) {
                if (bundle.getBoolean("isReview")) {
                    addReviewerTab(bundle.getLong("review_id"));
                } else {
                    addApproverTab(bundle.getLong("review_id"));
                }
            } else {
                addReviewerTab(bundle.getLong("review_id"));
            }

        } else {
            loadGroupTabs();
        }
    }

    private void loadItemMembers(final BaseItem item) {
        setLoading(true);
        // The callback runs on the engine's worker thread, so the tabs are added through
        // runOnUiThread.
        NetEngine.request(UserApi.getItemContacts(item.getItemTypedId())).execute2(new NetCallBack<DataTypes.ContactsItemBundle>() {
            @Override
            public void onSuccess(final DataTypes.ContactsItemBundle bundle) {
                Activity activity = getActivity();
                // If the fragment has been detached while the request ran, the result is dropped
                // and no tabs are added.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addTab(getString(R.string.collab_memeber), "tag1", AtColleagueSelectListFragment.class, AtColleagueSelectListFragment.createItemArguments(R.string.choose_collaber, R.string.all_collaber, item.getItemTypedId(), selectParams.allowMultiple));
                        // Requires departmentVisible, not onlyColleague, and at least one
                        // department; e.g. departmentVisible true, onlyColleague false and two
                        // departments shows the tab, while an empty or null list hides it.
                        boolean hasDepartment = selectParams.departmentVisible && !selectParams.onlyColleague && bundle.departments != null && !bundle.departments.isEmpty();
                        // The group tab ignores departmentVisible and needs only onlyColleague
                        // false and at least one group.
                        boolean hasGroup = !selectParams.onlyColleague && bundle.groups != null && !bundle.groups.isEmpty();
                        if (hasDepartment) {
                            addTab(getString(R.string.department), "tag2", AtDepartmentSelectListFragmentV2.class, AtDepartmentSelectListFragmentV2.newArguments(item.getItemTypedId(), selectParams.allowMultiple));
                        }
                        if (hasGroup) {
                            addTab(getString(R.string.group), "tag3", AtGroupSelectListFragmentV2.class, AtGroupSelectListFragmentV2.newArguments(item.getItemTypedId(), selectParams.allowMultiple, selectParams.fromCollab));
                        }
                        getTabLayoutManager().setupWith(getChildFragmentManager(), getDefaultTabTag());
                        // With the collaborator tab alone the bar stays hidden; one extra tab
                        // makes it visible.
                        getTabLayout().setVisibility(hasDepartment || hasGroup ? View.VISIBLE : View.GONE);
                        setLoading(false);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                onLoadFailed(e);
            }
        });
    }

    /**
     * Called on the engine's worker thread: ends the loading state and reports the error on the UI
     * thread.
     */
    private void onLoadFailed(final Exception e) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
                handleException(e);
            }
        });
    }

    private void addReviewerTab(long reviewId) {
        // Reviewer and approver tabs share the title resource but differ in the "@all" text and
        // the search hint.
        addTab(getString(R.string.Contacts), "tag1", AtColleagueSelectListFragment.class, AtColleagueSelectListFragment.createReviewArguments(R.string.choose_collaber, R.string.all_reviewer, R.string.search_review_memeber, reviewId, selectParams.allowMultiple));
        getTabLayout().setVisibility(View.GONE);
    }

    private void addApproverTab(long reviewId) {
        addTab(getString(R.string.Contacts), "tag1", AtColleagueSelectListFragment.class, AtColleagueSelectListFragment.createReviewArguments(R.string.choose_collaber, R.string.all_approver, R.string.search_behavior_review_memeber, reviewId, selectParams.allowMultiple));
        getTabLayout().setVisibility(View.GONE);
    }

    private void loadGroupTabs() {
        setLoading(true);
        NetEngine.request(GroupApi.getGroupList()).execute2(new NetCallBack<DataTypes.GroupListResponse>() {
            @Override
            public void onSuccess(final DataTypes.GroupListResponse groupListResponse) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle arguments = getArguments();
                        // A copy of the arguments, so the child tabs get this page's keys plus the
                        // params without changing getArguments.
                        Bundle bundle = new Bundle(arguments);
                        bundle.putSerializable("contact_select_params", selectParams);
                        // The user's department visibility decides between the plain colleague
                        // list and the team-based one.
                        if (AppDataCache.getUserInfo().isDepartmentVisible()) {
                            addTab(getString(R.string.Contacts), "tag1", AllColleagueSelectListFragment.class, bundle);
                        } else {
                            addTab(getString(R.string.Contacts), "tag1", AllColleagueTeamSelectFragment.class, bundle);
                        }
                        if (!selectParams.onlyColleague) {
                            if (selectParams.departmentVisible) {
                                addTab(getString(R.string.department), "tag2", DepartmentSelectTreeListFragmentV2.class, bundle);
                            }
                            // A null response or a null or empty group list counts as no groups,
                            // and no group tab is added.
                            if (groupListResponse != null && groupListResponse.groups != null && groupListResponse.groups.size() > 0) {
                                addTab(getString(R.string.group), "tag3", GroupSelectListFragmentV2.class, bundle);
                            }
                        }
                        getTabLayoutManager().setupWith(getChildFragmentManager(), getDefaultTabTag());
                        // With only the contacts tab, e.g. when onlyColleague is true, the bar is
                        // hidden; any extra tab shows it.
                        getTabLayout().setVisibility(getTabLayout().getTabCount() == 1 ? View.GONE : View.VISIBLE);
                        setLoading(false);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                onLoadFailed(e);
            }
        });
    }

    @Override
    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {
        // Without an action layout manager there is nothing to set the title on.
        if (actionLayoutManager == null) {
            return;
        }
        Bundle bundle = getArguments();
        CharSequence title;
        if (bundle.containsKey("review_id")) {
            // e.g. review_id with isReview false gives the approve-member title; a missing
            // isReview counts as a review.
            title = bundle.getBoolean("isReview", true) ? getString(R.string.select_review_member) : getString(R.string.select_approve_member);
        } else {
            // Item mode gets the choose-collaborator title, and the group mode with no keys gets
            // the add-member title.
            title = bundle.containsKey("item") ? getString(R.string.choose_collaber) : getString(R.string.add_member);
        }
        actionLayoutManager.setTitle(title);
        actionLayoutManager.setActionVisible(false);
    }

    @Override
    protected String getPageTitle() {
        return SelectedColleagueTabLayout.class.toString();
    }
}
