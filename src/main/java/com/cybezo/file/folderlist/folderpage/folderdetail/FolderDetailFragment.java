/*
 * Shows one folder as up to two tabs under a visible tab strip: its item list, plus a collaborator
 * list for collaboration folders or when asked for. onCreate reads the folder and default type
 * from the arguments, creates the MultiSelectPresenter and may open the feed once.
 * createContentView builds the strip and container, adds the tabs and picks the first one shown.
 * showActions rebuilds the action bar from the presenter's state, as in the personal page.
 * getStackTag keys the page by folder id on the fragment stack.
 */
package com.cybezo.file.folderlist.folderpage.folderdetail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabManageInterface;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.folderpage.AllFolderFragment;
import com.cybezo.file.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.service.feed.IFeedService;
import com.cybezo.service.file.FolderTag;
import com.cybezo.widget.tablayout.CustomTabLayout;

/**
 * One folder ("ItemInfo"): its items (AllFolderFragment) and, for a collaboration folder, its
 * collaborators (FolderCollaberFragment) as tabs under the folder's name.
 * "folder_detail_default_type" picks the first tab shown: FolderTag.collab for the
 * collaborators; FolderTag.feed also opens the folder's activity feed. The item list joins this
 * page's multi-select mode.
 */
public class FolderDetailFragment extends BaseFragment implements TabManageInterface, MultiSelectManageInterface<BaseItem>, IMultiSelectView<BaseItem> {
    /**
     * Tag of the item-list tab. The collaborator tab uses FolderTag.collab.name() as its tag,
     * which is what the default type is compared against.
     */
    private static final String TAB_FILES = "files";

    private FolderItem folder;
    private String defaultType;
    private TabLayoutManager tabLayoutManager;
    private MultiSelectPresenter<BaseItem> selectPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are tolerated. Folder is then null, which gives an empty title, no
        // collaborator tab and no feed.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        folder = (FolderItem) arguments.getSerializable("ItemInfo");
        defaultType = arguments.getString("folder_detail_default_type");
        selectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        selectPresenter.addView(this);
        // Only on first creation, so re-creating the page from saved state does not open the feed
        // a second time.
        if (savedInstanceState == null && folder != null && FolderTag.feed.name().equals(defaultType) && getActivity() != null) {
            ((IFeedService) ARouter.getInstance().build(IFeedService.PATH).navigation()).gotoFeedItem(getActivity(), folder, false, false);
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        CustomTabLayout tabLayout = new CustomTabLayout(getContext());
        // The tab strip has a fixed height from a dimension; the container below takes all the
        // remaining height through its weight of 1.
        content.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.item_tab_layout_title_height)));
        FrameLayout container = new FrameLayout(getContext());
        int containerId = View.generateViewId();
        container.setId(containerId);
        content.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        tabLayoutManager = new TabLayoutManager(getContext(), tabLayout, containerId);
        // The list gets a copy of this page's arguments, handed to
        // AllFolderFragment.createArguments together with the folder.
        Bundle listArguments = AllFolderFragment.createArguments(folder, getArguments() != null ? new Bundle(getArguments()) : null);
        tabLayoutManager.addTab(TAB_FILES, getString(R.string.menu_all_folder), AllFolderFragment.class, listArguments);
        // A folder that is not a collaboration folder still gets the collaborator tab when the
        // default type is "collab".
        boolean showCollabers = folder != null && (folder.isCollaberFolder() || FolderTag.collab.name().equals(defaultType));
        if (showCollabers) {
            Bundle collabArguments = new Bundle();
            collabArguments.putSerializable("ItemInfo", folder);
            tabLayoutManager.addTab(FolderTag.collab.name(), getString(R.string.collaber_title), FolderCollaberFragment.class, collabArguments);
        } else {
            // With only the item tab there is nothing to switch between, so the strip is hidden.
            tabLayout.setVisibility(View.GONE);
        }
        // The collaborator tab opens first only when it exists and was asked for. Any other
        // default type, "feed" included, starts on the item list.
        tabLayoutManager.setupWith(getChildFragmentManager(), showCollabers && FolderTag.collab.name().equals(defaultType) ? FolderTag.collab.name() : TAB_FILES);
        return content;
    }

    @Override
    public void onActionBarReady(ActionLayoutManager manager) {
        super.onActionBarReady(manager);
        showActions(manager);
    }

    private void showActions(ActionLayoutManager manager) {
        if (manager == null) {
            return;
        }
        if (selectPresenter.isSelectMode()) {
            selectPresenter.configureActions(manager, true);
            return;
        }
        manager.setParams(ActionLayoutManager.Params.builder()
                .title(folder != null ? folder.getName() : "")
                .showBack(true)
                .leftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When popFragment returns false, the activity is finished instead of this
                        // page being removed.
                        if (!popFragment(FolderDetailFragment.this) && getActivity() != null) {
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
                            ((AllFolderFragment) tabLayoutManager.findFragment(TAB_FILES)).openCreateMenu();
                        }
                    }
                })
                .build());
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        showActions(getActionLayoutManager());
    }

    @Override
    public void onSelectionChanged() {
        if (selectPresenter.isSelectMode()) {
            selectPresenter.configureActions(getActionLayoutManager(), true);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // The presenter gets back first, for example to leave select mode; the base page handles
        // it otherwise.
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
        selectPresenter.removeView(this);
        super.onDestroy();
    }

    @NonNull
    @Override
    public String getStackTag() {
        // one page per folder: a sub-folder opens on top of its parent
        FolderItem item = getArguments() != null ? (FolderItem) getArguments().getSerializable("ItemInfo") : null;
        // For a folder with id 42 the tag is this class's full name followed by "@42". Without a
        // folder argument the base tag is used.
        return item != null ? getClass().getName() + "@" + item.id : super.getStackTag();
    }

    @Override
    public boolean isPageAlive() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        // The page title is the class name plus the folder id, or 0 when there is no folder.
        return FolderDetailFragment.class.getSimpleName() + "_" + (folder != null ? folder.id : 0);
    }
}
