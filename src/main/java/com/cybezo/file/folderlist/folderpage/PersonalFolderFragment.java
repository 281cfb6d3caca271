package com.cybezo.file.folderlist.folderpage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.file.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;

/**
 * The personal space: its root folder listed by a child AllFolderFragment (given this page's
 * arguments), under an action bar titled with the space's name. The list joins this page's
 * multi-select mode, during which the action bar offers select-all and cancel, and back leaves
 * the mode.
 */
public class PersonalFolderFragment extends BaseFragment implements MultiSelectManageInterface<BaseItem>, IMultiSelectView<BaseItem> {
    private static final String LIST_TAG = "folder_list";

    private MultiSelectPresenter<BaseItem> selectPresenter;
    private int containerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        selectPresenter.addView(this);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(getContext());
        containerId = View.generateViewId();
        container.setId(containerId);
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag(LIST_TAG) == null) {
            AllFolderFragment list = new AllFolderFragment();
            list.setArguments(createListArguments());
            getChildFragmentManager().beginTransaction().replace(containerId, list, LIST_TAG).commit();
        }
    }

    /**
     * The arguments of the child list: this page's own, so the list shows the space's root.
     */
    protected Bundle createListArguments() {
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
        if (manager == null) {
            return;
        }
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
                        if (!popFragment(PersonalFolderFragment.this) && getActivity() != null) {
                            getActivity().finish();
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
        return selectPresenter.handleBackPressed() || super.handleBackPressed();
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

    @Override
    public boolean isPageAlive() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return getClass().getSimpleName();
    }
}
