/*
 * Hosts the personal space's root list as the single, hidden tab of a TabLayoutManager. The list
 * lives in a container whose view id is generated at runtime. onCreate makes the
 * MultiSelectPresenter before any view exists. onViewCreated adds the list tab. showActions
 * rebuilds the action bar from the presenter's state whenever the bar becomes ready or the select
 * mode flips. Back presses go to the presenter first. Subclasses change the title through
 * getSpaceTitle and the list's input through createListArguments.
 */
package com.cybezo.file.folderlist.folderpage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabManageInterface;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.widget.tablayout.CustomTabLayout;

/**
 * The personal space: its root folder listed by a child AllFolderFragment (given this page's
 * arguments, as the page's one hidden tab), under an action bar titled with the space's name. The list joins this page's
 * multi-select mode, during which the action bar offers select-all and cancel, and back leaves
 * the mode.
 */
public class PersonalFolderFragment extends BaseFragment implements TabManageInterface, MultiSelectManageInterface<BaseItem>, IMultiSelectView<BaseItem> {
    /**
     * Tag of the only tab. It is used both to add the list and to find it again for the plus
     * action.
     */
    private static final String LIST_TAG = "folder_list";

    private MultiSelectPresenter<BaseItem> selectPresenter;
    private int containerId;
    private TabLayoutManager tabLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the view and the child list exist, so the presenter is ready
        // when the list tab is added in onViewCreated. Registering this page lets it hear mode and
        // selection changes; it is removed again in onDestroy.
        selectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        selectPresenter.addView(this);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(getContext());
        // A generated id gives the TabLayoutManager a container for the child fragment that will
        // not clash with other pages on the same stack.
        containerId = View.generateViewId();
        container.setId(containerId);
        // The list is this page's one (hidden) tab, so it counts as the shown tab and reports its errors.
        CustomTabLayout tabs = new CustomTabLayout(getContext());
        tabs.setVisibility(View.GONE);
        container.addView(tabs);
        tabLayoutManager = new TabLayoutManager(getContext(), tabs, containerId);
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs are added here rather than in createContentView. setupWith then attaches them
        // through the child fragment manager and shows LIST_TAG first.
        tabLayoutManager.addTab(LIST_TAG, getSpaceTitle(), AllFolderFragment.class, createListArguments());
        tabLayoutManager.setupWith(getChildFragmentManager(), LIST_TAG);
    }

    /**
     * The arguments of the child list: this page's own, so the list shows the space's root.
     */
    protected Bundle createListArguments() {
        // The list gets a copy, so changes it makes do not touch this page's arguments. Without
        // arguments it gets an empty bundle.
        return getArguments() != null ? new Bundle(getArguments()) : new Bundle();
    }

    /**
     * The action bar title.
     */
    protected String getSpaceTitle() {
        return ItemHolderTools.getSpaceName(getContext(), new SpaceType(SpaceType.Type.personal_space));
    }

    @Override
    public void onActionBarReady(ActionLayoutManager manager) {
        super.onActionBarReady(manager);
        showActions(manager);
    }

    private void showActions(ActionLayoutManager manager) {
        // getActionLayoutManager may return null when the mode changes, so nothing is drawn then.
        if (manager == null) {
            return;
        }
        // While in select mode, the presenter owns the bar; the normal title and plus action come
        // back when the mode ends.
        if (selectPresenter.isSelectMode()) {
            selectPresenter.configureActions(manager, true);
            return;
        }
        manager.setParams(ActionLayoutManager.Params.builder()
                .title(getSpaceTitle())
                .showBack(true)
                .leftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When popFragment returns false, the activity is finished instead of this
                        // page being removed.
                        if (!popFragment(PersonalFolderFragment.this) && getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                })
                .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                .actionIconClickListener(new OnActionIconClickListener() {
                    @Override
                    public void onActionIconClick(View view, ActionIconBeen item) {
                        // The list carries out what is created or uploaded into its folder.
                        if ("plus".equals(item.title)) {
                            ((AllFolderFragment) tabLayoutManager.findFragment(LIST_TAG)).openCreateMenu();
                        }
                    }
                })
                .build());
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Any flip of the mode rebuilds the whole bar, in either direction.
        showActions(getActionLayoutManager());
    }

    @Override
    public void onSelectionChanged() {
        // Selection changes outside select mode leave the normal bar as it is.
        if (selectPresenter.isSelectMode()) {
            selectPresenter.configureActions(getActionLayoutManager(), true);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // The presenter consumes back first, for example to leave select mode. Only when it does
        // not is the base page's handling used.
        return selectPresenter.handleBackPressed() || super.handleBackPressed();
    }

    @Override
    public TabLayoutManager getTabLayoutManager() {
        return tabLayoutManager;
    }

    @Override
    public MultiSelectPresenter<BaseItem> getSelectManager() {
        return selectPresenter;
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown so the presenter no longer calls back into a
        // destroyed page.
        selectPresenter.removeView(this);
        super.onDestroy();
    }

    @Override
    public boolean isPageAlive() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return getClass().getSimpleName();
    }
}
