package com.cybezo.file.folderlist.browser;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.service.file.IFileRouterService;

/**
 * Browses one place on its own, outside the main page (opened from a bookmark, a search hit, a
 * link): the place "spaceLocation" is the first page of this activity's fragment stack, opened by
 * the file router; "folder_detail_default_type" picks the tab a folder page starts on. Going back
 * from the first page closes the activity.
 */
public class SimpleFolderBrowserActivity extends BaseActivity implements FragmentStackManageInterface {
    private FragmentStackManager stackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stackManager = new FragmentStackManager(this, getSupportFragmentManager());
        setContentView(stackManager.createContainerView(getClass().getSimpleName()));
        if (savedInstanceState != null) {
            stackManager.restoreState(savedInstanceState);
            return;
        }
        SpaceLocation location = (SpaceLocation) getIntent().getSerializableExtra("spaceLocation");
        if (location == null) {
            finish();
            return;
        }
        openFirstPage(location);
    }

    /**
     * Opens the first page, for location.
     */
    protected void openFirstPage(SpaceLocation location) {
        Bundle bundle = new Bundle();
        String defaultType = getIntent().getStringExtra("folder_detail_default_type");
        if (defaultType != null) {
            bundle.putString("folder_detail_default_type", defaultType);
        }
        fileRouter().gotoDirector(stackManager, location, bundle);
    }

    protected IFileRouterService fileRouter() {
        return (IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stackManager.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (stackManager.getStackSize() > 1 && stackManager.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public FragmentStackManager getStackManager() {
        return stackManager;
    }

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
