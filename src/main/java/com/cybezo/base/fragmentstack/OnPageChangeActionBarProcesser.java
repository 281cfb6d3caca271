/*
 * Keeps the host page's action bar in step with its fragment stack. After a stack change or a
 * finished slide, the top page gets onActionBarReady, provided the host page is alive and the
 * manager allows action-bar updates. During a drag the progress goes to the ActionLayoutManager,
 * and the bar is handed to the target page once progress drops below 50, or back to the source
 * page at 50 or above. actionBarOnTarget remembers which side last received the bar, so each page
 * is told only once per crossing.
 */
package com.cybezo.base.fragmentstack;

import android.support.v4.app.Fragment;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.widget.fragslide.OnFragSlideListener;

/**
 * PageChange Listener
 */
public class OnPageChangeActionBarProcesser implements OnFragSlideListener {
    private FragmentStackManageInterface stackHost;
    private BasePageInterface pageHost;
    /**
     * null means neither page has received the bar yet in the current slide; every event except
     * progress resets it.
     */
    private Boolean actionBarOnTarget;

    public OnPageChangeActionBarProcesser(FragmentStackManageInterface stackHost, BasePageInterface pageHost) {
        this.stackHost = stackHost;
        this.pageHost = pageHost;
    }

    @Override
    public void onSlideStart() {
        actionBarOnTarget = null;
    }

    @Override
    public void onStackChanged() {
        actionBarOnTarget = null;
        FragmentStackManager stackManager = stackHost.getStackManager();
        if (pageHost.isPageAlive() && stackManager != null && stackManager.isActionBarEnabled()) {
            stackManager.getTopFragment().onActionBarReady(pageHost.getActionLayoutManager());
        }
    }

    @Override
    public void onSlideCancel() {
        actionBarOnTarget = null;
    }

    @Override
    public void onSlideEnd(boolean toSecond) {
        actionBarOnTarget = null;
        FragmentStackManager stackManager = stackHost.getStackManager();
        if (pageHost.isPageAlive() && stackManager != null && stackManager.isActionBarEnabled()) {
            stackManager.getTopFragment().onActionBarReady(pageHost.getActionLayoutManager());
        }
    }

    @Override
    public void onSlideProgress(Fragment from, Fragment to, int progressFromSecond) {
        FragmentStackManager stackManager = stackHost.getStackManager();
        if (pageHost.isPageAlive() && stackManager != null && stackManager.isActionBarEnabled()) {
            // Progress updates the bar only when both pages are BaseFragment instances.
            if (!(from instanceof BaseFragment && to instanceof BaseFragment)) {
                return;
            }
            ActionLayoutManager actionLayoutManager = pageHost.getActionLayoutManager();
            if (actionLayoutManager != null) {
                actionLayoutManager.setSlideProgress(progressFromSecond);
                // Example: progress 70, 60, 40, 30 gives the bar to from at 70, skips 60, gives it
                // to to at 40 and skips 30.
                if (progressFromSecond < 50) {
                    if (actionBarOnTarget != null && actionBarOnTarget) {
                        return;
                    }
                    ((BaseFragment) to).onActionBarReady(actionLayoutManager);
                    actionBarOnTarget = true;
                } else {
                    if (actionBarOnTarget != null && !actionBarOnTarget) {
                        return;
                    }
                    ((BaseFragment) from).onActionBarReady(actionLayoutManager);
                    actionBarOnTarget = false;
                }
            }
        }
    }
}
