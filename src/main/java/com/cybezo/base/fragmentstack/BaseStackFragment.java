/*
 * Fragment page that hosts its own FragmentStackManager on its child fragment manager, so pages
 * can be stacked inside it. createContentView builds the manager and its container view, and
 * stackManager stays null until then, which is why each override checks it. Back presses, state
 * saving and restoring, and action-bar readiness are passed on to the stack or its top page. An
 * OnPageChangeActionBarProcesser keeps the action bar in step while pages slide.
 */
package com.cybezo.base.fragmentstack;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseFragment;

public abstract class BaseStackFragment extends BaseFragment implements FragmentStackManageInterface {

    private FragmentStackManager stackManager;

    @Override
    public void onActionBarReady(ActionLayoutManager manager) {
        super.onActionBarReady(manager);
        // This page handles the action bar first, then hands it to the current top page of its
        // stack.
        if (manager != null && stackManager != null) {
            BaseFragment topFragment = stackManager.getTopFragment();
            if (topFragment != null) {
                topFragment.onActionBarReady(manager);
            }
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        stackManager = new FragmentStackManager(getActivity(), getChildFragmentManager());
        stackManager.setSlideListener(new OnPageChangeActionBarProcesser(this, this));
        // The class's simple name becomes the container's tag.
        return stackManager.createContainerView(getClass().getSimpleName());
    }

    @Override
    public FragmentStackManager getStackManager() {
        return stackManager;
    }

    @Override
    public boolean handleBackPressed() {
        if (stackManager != null) {
            return stackManager.handleBackPress();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stackManager != null) {
            stackManager.saveState(outState);
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        if (stackManager != null) {
            stackManager.restoreState(bundle);
        }
    }
}
