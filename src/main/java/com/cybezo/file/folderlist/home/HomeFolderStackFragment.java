/*
 * Hosts the file tab's fragment stack. On a fresh start it asks the file router service to put the
 * file home into the stack. On the first load it shows the user guide anchored to the action bar
 * title after a 300 ms delay, but only if the title view exists by then.
 */
package com.cybezo.file.folderlist.home;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.common.UserGuide;
import com.cybezo.base.fragmentstack.BaseStackFragment;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.service.file.IFileRouterService;

public class HomeFolderStackFragment extends BaseStackFragment {
    @Override
    protected String getPageTitle() {
        return HomeFolderStackFragment.class.getSimpleName();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = super.createContentView(inflater, savedInstanceState);
        FragmentStackManager manager = getStackManager();
        // Skipped when the fragment is recreated from saved state, so home is pushed only on a
        // fresh start.
        if (savedInstanceState == null) {
            IFileRouterService navigation = (IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation();
            navigation.gotoFileHome(manager, false);
        }
        return contentView;
    }

    @Override
    public void onLoadData(boolean isFirst, Bundle parameter) {
        super.onLoadData(isFirst, parameter);
        if (isFirst) {
            // The delay gives the action bar and its title view time to be set up; if either is
            // still missing, the guide is not shown.
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    if (getActionLayoutManager() != null && getActionLayoutManager().getTitleView() != null) {
                        showUserGuide(getActionLayoutManager().getTitleView());
                    }
                }
            }, 300);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        runWhenState(new Runnable() {
            @Override
            public void run() {
            }
        }, Lifecycle.State.RESUMED);
    }

    private void showUserGuide(View view) {
        UserGuide.show(getContext(), view);
    }

    @Override
    public boolean isPageAlive() {
        // Reports the page as alive regardless of its state.
        return true;
    }
}
