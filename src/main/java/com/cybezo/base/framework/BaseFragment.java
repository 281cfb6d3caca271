/*
 * Base fragment that builds its view once and keeps it across view recreation. When isPageAlive
 * returns true, it wraps the content in a layout that has an action-bar area. onCreateView builds
 * or reuses rootView, then calls loadContent (which drives onLoadData), restoreState and
 * onActionBarReady, in that order. UI posting first offers work to the fragment stack queue and
 * otherwise uses a lifecycle-bound UIThreadManager. Exception handling goes to the host
 * BaseActivity, back presses go to child fragments, and stack operations go to
 * FragmentStackManager.
 */
package com.cybezo.base.framework;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.R;
import com.cybezo.base.UIThreadManager;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.log.Witness;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Fragment基类，isPageAlive为true时页面包含actionbar，
 * 此时可通过getActionLayoutManager获取actionLayoutManager
 */
public abstract class BaseFragment extends Fragment implements FragmentStackContext, BasePageInterface {


    /**
     * Set in onAttach(Activity) and again in onCreate by casting the host, so the host has to be a
     * BaseActivity.
     */
    public BaseActivity activity;
    /**
     * Once built, it is returned by every later onCreateView, and inflation is skipped.
     */
    private View rootView;
    private ActionLayoutManager actionLayoutManager;
    private UIThreadManager uiThreadManager;
    /**
     * True until the first onLoadData call, then false for the rest of the fragment's life.
     */
    private boolean firstLoad = true;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    //==========================fragment lifecycle===================================//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiThreadManager = new UIThreadManager();
        getLifecycle().addObserver(uiThreadManager);
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(uiThreadManager);
        uiThreadManager.release();
        uiThreadManager = null;
        Witness.logInfo("BaseFragment", "Fragment " + this.getClass().getCanonicalName() + " destroyed");
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            View rootLayout = null;

            // With an action bar, getLayoutResId is inflated and its actionbar_area is handed to
            // createActionLayoutManager, and the createView result is appended inside that root;
            // without one, the content view itself becomes the root.
            if (isPageAlive()) {//bind actionbar
                rootLayout = inflater.inflate(getLayoutResId(), container, false);
                actionLayoutManager = createActionLayoutManager((ViewGroup) rootLayout.findViewById(R.id.actionbar_area));
            }


            View content = createView(inflater, savedInstanceState, (ViewGroup) rootLayout);
            if (rootLayout != null) {
                this.rootView = rootLayout;
                if (content != null) {
                    ((ViewGroup) rootLayout).addView(content);
                }
            } else {
                this.rootView = content;
            }
        }
        // Runs on every onCreateView, including when rootView is reused, with init true, so the
        // stack-top check and the child cascade are skipped.
        loadContent(savedInstanceState, true);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // Fires on each view creation for pages with an action bar, after data loading and state
        // restore.
        if (isPageAlive()) {//页面准备好时的通知
            onActionBarReady(actionLayoutManager);
        }

        return this.rootView;
    }

    protected View createView(LayoutInflater inflater, @Nullable Bundle savedInstanceState, @Nullable ViewGroup root) {
        return createContentView(inflater, savedInstanceState);
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState);

    @CallSuper
    public void restoreState(@NonNull Bundle savedInstanceState) {

    }


    @Override
    public void onResume() {
        super.onResume();
        Witness.logInfo("BaseFragment", "Fragment " + this.getClass().getCanonicalName() + " resumed");
    }

    public void loadContent(Bundle savedInstanceState, boolean init) {
        // init true means view creation, and false means the host restarted. On a restart, a
        // fragment in a fragment stack that is not on top is skipped entirely. Otherwise
        // onLoadData gets firstLoad (true on the first onCreateView, false afterwards), the flag
        // is cleared, and each attached BaseFragment child reloads the same way.
        if (!init && FragmentStackManager.hasStackManager(this)) {
            if (!FragmentStackManager.isTopFragment(this)) {
                return;
            }
        }
        onLoadData(firstLoad, savedInstanceState);
        firstLoad = false;

        if (!init) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
                        if (fragment instanceof BaseFragment) {
                            ((BaseFragment) fragment).loadContent(null, init);
                        }
                    }
                }
            }
        }
    }

    /**
     * 需要加载数据的时候调用,子类重写该方法加载数据<br/>
     *
     * @param first              fragment 首次open或者create
     * @param savedInstanceState 数据恢复，恢复数据后设置一些瞬时的状态
     */
    @CallSuper
    public void onLoadData(boolean first, Bundle savedInstanceState) {

    }

    @LayoutRes
    protected int getLayoutResId() {
        // A replacement layout must contain a ViewGroup with id actionbar_area, which onCreateView
        // hands to createActionLayoutManager.
        return R.layout.layout_toolbar_content;
    }

    protected ActionLayoutManager createActionLayoutManager(ViewGroup actionbarContainer) {
        return new ActionLayoutManager(getActivity(), actionbarContainer);
    }

    /**
     * 页面视图创建完成且包含actionbar时通知
     */
    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {
    }

    @Override
    @Nullable
    public ActionLayoutManager getActionLayoutManager() {
        // Throws for pages without an action bar; for pages with one, the manager stays null until
        // onCreateView has run.
        if (!isPageAlive()) {
            throw new IllegalStateException("if use this method, you must set onActionBarMode true");
        }
        return actionLayoutManager;
    }


    public final boolean isActivityDestroyed() {
        return !AppStateManager.isActivityAlive(getActivity());
    }

    public final boolean isActive() {
        // Requires a live host activity, and this fragment must be added and not detached.
        return AppStateManager.isActivityAlive(getActivity()) && isAdded() && !isDetached();
    }

    protected abstract String getPageTitle();

    @Override
    public boolean handleException(final Throwable e) {
        // Returns false when there is no host activity; otherwise it returns the activity's
        // result, which is false in BaseActivity.
        return getActivity() != null && ((BaseActivity) getActivity()).handleException(e);
    }

    @Override
    public void handleException(Throwable e, final Runnable runnable) {
        if (runnable == null) {
            handleException(e);
        } else {
            FragmentActivity activity = getActivity();
            // With a runnable, the call is forwarded only when the host is a BaseActivity;
            // otherwise it is dropped.
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).handleException(e, runnable);
            }
        }
    }

    @Override
    public final void runOnUiThread(final Runnable runnable) {
        // If FragmentStackManager queues the runnable for this fragment, it is not posted now.
        // Otherwise it goes through uiThreadManager, and it is dropped before onCreate or after
        // onDestroy.
        if (FragmentStackManager.queueAction(this, runnable)) {
            AppDebug.debug("wanpg", "cache_ui_runnable");
            return;
        }

        if (uiThreadManager != null) {
            uiThreadManager.post(runnable);
        }
    }

    @Override
    public final void postDelayed2(Runnable runnable, long delay) {
        // Same routing as runOnUiThread, with the delay passed to whichever path takes the
        // runnable.
        if (FragmentStackManager.queueDelayedAction(this, runnable, delay)) {
            return;
        }
        if (uiThreadManager != null) {
            uiThreadManager.postDelayed(runnable, delay);
        }
    }

    @Override
    public void runWhenState(Runnable runnable, Lifecycle.State state) {
        if (uiThreadManager != null) {
            uiThreadManager.runWhenState(this, runnable, state);
        }
    }

    @Override
    public boolean isPageAlive() {
        return false;
    }

    //=====================================fragment stack===================================================//

    /**
     * 处理back操作
     */
    public boolean handleBackPressed() {
        // Only an added, non-detached fragment considers back. Children are asked from last to
        // first, and the first one returning true wins. The base has no handling of its own, so
        // subclasses override this to consume back and can call super to keep the child cascade.
        if (!isDetached() && isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (fragment != null) {
                        if (fragment instanceof BaseFragment) {
                            boolean handle = ((BaseFragment) fragment).handleBackPressed();
                            if (handle) {
                                return handle;
                            }
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }


    @Override
    public final BaseFragment openFragment(FragmentIntent intent) {
        return FragmentStackManager.openFromFragment(this, intent);
    }


    @CallSuper
    @Override
    public void onIntentReceived(FragmentIntent intent) {

    }

    @Override
    public final boolean popFragment(BaseFragment fragment) {
        return FragmentStackManager.popFromFragment(this, fragment);
    }

    @Override
    @Deprecated
    public final boolean matchesFragment(Class<?> target, Bundle arguments) {
        return FragmentStackManager.isFragmentOf(this, target, arguments);
    }


    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
    }

    @NonNull
    @Override
    public String getStackTag() {
        // Defaults to the fully qualified class name, so every instance of one class gets the same
        // tag.
        return getClass().getName();
    }

    /**
     * 设置参数
     */
    public BaseFragment withArguments(Bundle arguments) {
        // Null leaves existing arguments untouched; returns this so it can be chained after
        // construction.
        if (arguments != null) {
            setArguments(arguments);
        }
        return this;
    }

    @Nullable
    @Override
    public final BaseActivity getBaseActivity() {
        return activity;

    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Callers asking this page for its support fragment manager get the child fragment manager
        // instead.
        return getChildFragmentManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the support Fragment's private mChildFragmentManager field is set to
        // null by reflection; if the field is missing or cannot be set, onDetach throws a
        // RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
