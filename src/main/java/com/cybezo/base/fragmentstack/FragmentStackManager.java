/*
 * Keeps a stack of BaseFragment pages inside a FragSlideContainerView and pushes pages, pops them
 * or returns to them on FragmentIntent requests. A host creates it with a context and fragment
 * manager, then must attach a container through createContainerView or setContainer before opening
 * pages, since most methods call the container directly. The container reports back to this class
 * as its slide listener; it runs queued page actions when a slide or stack change ends, forwards
 * each event to the optional slideListener and reloads the top page. Static helpers find the
 * nearest stack for any fragment by walking up its parent fragments to the activity.
 */
package com.cybezo.base.fragmentstack;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.R;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.log.Witness;
import com.cybezo.ext.log.model.ThrowableModel;
import com.cybezo.widget.Utils;
import com.cybezo.widget.fragslide.FragSlideActionInterface;
import com.cybezo.widget.fragslide.FragSlideContainerView;
import com.cybezo.widget.fragslide.OnFragSlideListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理Fragment的栈
 */
public class FragmentStackManager implements FragmentStackContext, FragSlideActionInterface, OnFragSlideListener {
    private static final String TAG = "FragmentStack";
    /**
     * Actions that pages queue while the container is moving, drained by runPendingActions on
     * onStackChanged or onSlideEnd; compound steps lock on the list itself.
     */
    final private List<FragmentRunnableInfo> pendingActions = Collections.synchronizedList(new ArrayList<FragmentRunnableInfo>());
    private Context context;
    private FragmentManager fragmentManager;
    private FragSlideContainerView slideContainer;
    private boolean actionBarEnabled = true;
    /**
     * When false, every push, pop-to and pop runs without animation, whatever the intent says.
     */
    private boolean animated = true;
    private OnFragSlideListener slideListener;

    public FragmentStackManager(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public View createContainerView(String tag) {
        slideContainer = new FragSlideContainerView(context);
        configureContainer(slideContainer, tag);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        slideContainer.setLayoutParams(lp);
        return slideContainer;
    }

    public void setContainer(@NonNull FragSlideContainerView container, String tag) {
        this.slideContainer = container;
        configureContainer(slideContainer, tag);
    }

    /**
     * Registering this manager as the slide listener is what routes stack and slide events to
     * runPendingActions and slideListener.
     */
    private void configureContainer(@NonNull FragSlideContainerView container, String tag) {
        container.setScrollBehindScale(0.5f);
        container.setFadePercent(0.2f);
        container.setShadow(ContextCompat.getDrawable(context, R.drawable.widget_shadow_left), Utils.dpToPx(context, 10.0f));
        container.setup(fragmentManager, tag);
        container.setNeedDetachThirdFragment(false);
        container.setOnFragSlideListener(this);
        container.setAllowStateLoss(true);
    }

    @Override
    public BaseFragment openFragment(FragmentIntent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("FragmentIntent can not be null");
        }
        String path = intent.getPath();
        Class clazz = intent.getClazz();
        if (TextUtils.isEmpty(path) && clazz == null) {
            Throwable throwable = new IllegalArgumentException("FragmentIntent's path and clazz can't be null at the same time!");
            Witness.logError(ThrowableModel.create(TAG, throwable));
            Witness.logException(throwable);
            return null;
        }
        int mode = intent.getMode();
        int findIndex = -1;
        // Only CLEAR_TOP searches the stack; the other modes leave findIndex at -1 and a new page
        // is pushed.
        switch (mode) {
            case FragmentIntent.FLAG_FRAGMENT_NORMAL:
                break;
            case FragmentIntent.FLAG_FRAGMENT_CLEAR_TOP:
                if (TextUtils.isEmpty(path)) {
                    findIndex = findIndexByClass(clazz, intent);
                } else {
                    findIndex = findIndexByPath(path, intent);
                }
                break;
            case FragmentIntent.FLAG_FRAGMENT_SINGLE_INSTANCE:
                break;
        }
        Fragment need;
        if (findIndex < 0) {
            if (TextUtils.isEmpty(path)) {
                need = Fragment.instantiate(context, clazz.getName(), intent.getBundle());
            } else {
                // The router builds the fragment from the path and passes the intent's bundle as
                // arguments.
                need = (Fragment) ARouter.getInstance().build(path).with(intent.getBundle()).navigation();
            }
            if (need == null) {
                throw new IllegalStateException("can not create fragment");
            }
            if (!(need instanceof BaseFragment)) {
                throw new IllegalStateException("Your Fragment class must extends from BaseFragment");
            }
            Witness.logInfo(TAG, "open fragment: " + need.getClass().getSimpleName());
            // && binds tighter than ||, so the push is instant when animation is off or the intent
            // has both values 0, as after noAnimation(); the default -1 pair animates.
            if (!animated || intent.getEnterAnim() == 0 && intent.getExitAnim() == 0) {
                slideContainer.pushFragment(need, false);
            } else {
                slideContainer.pushFragment(need);
            }
        } else {
            // Example: stack A, B, C and a CLEAR_TOP intent matching A at index 0; popTo(0)
            // removes B and C and leaves A on top.
            need = slideContainer.getFragmentAt(findIndex);
            Witness.logInfo(TAG, "backTo fragment: " + need.getClass().getSimpleName());
            if (!animated || intent.getEnterAnim() == 0 && intent.getExitAnim() == 0) {
                slideContainer.popTo(findIndex, false);
            } else {
                slideContainer.popTo(findIndex);
            }
            // The reused page gets the new intent so it can react to fresh arguments.
            if (need instanceof FragmentStackContext) {
                ((FragmentStackContext) need).onIntentReceived(intent);
            }
        }
        return (BaseFragment) need;
    }

    private int findIndexByPath(String path, @NonNull FragmentIntent intent) {
        // A throwaway fragment is built only to read its class and stack tag for comparison; the
        // scan runs from the bottom, so the lowest match wins.
        Fragment another = (Fragment) ARouter.getInstance().build(path).with(intent.getBundle()).navigation();
        int size = slideContainer.getSize();
        Fragment fragment;
        for (int i = 0; i < size; i++) {
            fragment = slideContainer.getFragmentAt(i);
            if (isSameFragment(another, fragment)) {
                return i;
            }
        }
        return -1;
    }

    private int findIndexByClass(Class<? extends Fragment> clazz, FragmentIntent intent) {
        // Same search as findIndexByPath, with the probe fragment made from the class.
        Fragment another = Fragment.instantiate(context, clazz.getName(), intent.getBundle());
        int size = slideContainer.getSize();
        Fragment fragment;
        for (int i = 0; i < size; i++) {
            fragment = slideContainer.getFragmentAt(i);
            if (isSameFragment(another, fragment)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Two pages match only when both implement FragmentStackContext, share the exact class and
     * have equal stack tags; other pages never match, so CLEAR_TOP then pushes a new page.
     */
    private boolean isSameFragment(Fragment another, Fragment fragment) {
        if ((another instanceof FragmentStackContext) && (fragment instanceof FragmentStackContext)) {
            if (another.getClass() != fragment.getClass()) {
                return false;
            } else {
                String a = ((FragmentStackContext) another).getStackTag();
                String b = ((FragmentStackContext) fragment).getStackTag();
                return a.equals(b);
            }
        }
        return false;
    }

    @Override
    public boolean popFragment(BaseFragment fragment) {
        // The argument is ignored; the top page is always the one popped, and the container's
        // result is returned.
        return slideContainer.pop(animated);
    }

    @Override
    public boolean matchesFragment(Class<?> fragmentClass, Bundle extras) {
        // The manager joins the interface only as a stack owner, so this page-side method always
        // throws here.
        throw new IllegalStateException("this method can not be invoked here");
    }

    @Override
    public void onIntentReceived(FragmentIntent intent) {
        throw new IllegalStateException("this method can not be invoked here");
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onSlideStart() {
        if (slideListener != null) {
            slideListener.onSlideStart();
        }
    }

    @Override
    public void onStackChanged() {
        // Queued actions run first, then listeners update the action bar, and then the new top
        // page reloads its content.
        runPendingActions();
        if (slideListener != null) {
            slideListener.onStackChanged();
        }
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.loadContent(null, false);
        }
    }

    @Override
    public void onSlideCancel() {
        // Cancel does not drain the queue; queued actions wait for the next onSlideEnd or
        // onStackChanged.
        if (slideListener != null) {
            slideListener.onSlideCancel();
        }
    }

    @Override
    public void onSlideEnd(boolean toSecond) {
        runPendingActions();
        if (slideListener != null) {
            slideListener.onSlideEnd(toSecond);
        }
    }

    @Override
    public void onSlideProgress(Fragment from, Fragment to, int progressFromSecond) {
        if (slideListener != null) {
            slideListener.onSlideProgress(from, to, progressFromSecond);
        }
    }

    //以下方法为外部提供的接口

    /**
     * 获取FragmentStackManage中Fragment的个数
     */
    public int getStackSize() {
        // Returns 0 before a container is attached, while getTopFragment and getFragmentAt need
        // one.
        return slideContainer == null ? 0 : slideContainer.getSize();
    }

    /**
     * 获取堆栈顶部的Fragment
     */
    public BaseFragment getTopFragment() {
        // The top is index size - 1, since index 0 is the bottom.
        return (BaseFragment) slideContainer.getFragmentAt(slideContainer.getSize() - 1);
    }

    /**
     * 获取Stack中相应位置的Fragment
     *
     * @param position [0, getStackSize) 从底部到顶部
     */
    public BaseFragment getFragmentAt(int position) {
        return (BaseFragment) slideContainer.getFragmentAt(position);
    }

    /**
     * 将back事件交给Stack处理
     */
    public boolean handleBackPress() {
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            // The top page gets the first chance to consume the back press.
            if (fragment.handleBackPressed()) {
                return true;
            }
            // The last remaining page is never popped here; with one page this returns false so
            // the host can handle back.
            if (slideContainer.getSize() > 1) {
                popFragment(fragment);
                return true;
            }
        }
        return false;
    }

    /**
     * Fragment被销毁时，保存自身信息
     */
    @Override
    public void saveState(Bundle bundle) {
        if (slideContainer != null) {
            slideContainer.saveState(bundle);
        }
    }

    /**
     * Fragment被重新创建出来后，恢复自身信息
     */
    @Override
    public void restoreState(Bundle bundle) {
        if (slideContainer != null) {
            slideContainer.restoreState(bundle);
        }
    }

    private void runPendingActions() {
        // The unlocked isEmpty check only skips work; the snapshot and clear happen under the lock
        // so no action is lost or run twice.
        if (!pendingActions.isEmpty()) {
            List<FragmentRunnableInfo> objects;
            synchronized (pendingActions) {
                objects = new ArrayList<>(pendingActions);
                pendingActions.clear();
            }
            // Runs outside the lock, so actions queued while these run go into the emptied list
            // for the next drain.
            for (FragmentRunnableInfo object : objects) {
                if (object.delayed) {
                    object.fragment.postDelayed2(object.runnable, object.delay);
                } else {
                    object.fragment.runOnUiThread(object.runnable);
                }
            }
            objects.clear();
        }
    }

    private boolean enqueueAction(@NonNull BaseFragment baseFragment, Runnable runnable) {
        // When the container is idle nothing is queued and false is returned, so the caller must
        // run the action itself.
        // Checked and queued under the list's lock, as a page's thread may queue while the slide ends.
        synchronized (pendingActions) {
            if (slideContainer.isIdle()) {
                return false;
            }
            pendingActions.add(new FragmentRunnableInfo(baseFragment, runnable, 0, false));
            return true;
        }
    }

    /**
     * Like enqueueAction, but the entry is marked delayed so the drain posts it delayMillis later
     * through the page.
     */
    private boolean enqueueDelayedAction(@NonNull BaseFragment baseFragment, Runnable runnable, long delayMillis) {
        synchronized (pendingActions) {
            if (slideContainer.isIdle()) {
                return false;
            }
            pendingActions.add(new FragmentRunnableInfo(baseFragment, runnable, delayMillis, true));
            return true;
        }
    }

    public static BaseFragment openFromFragment(Fragment fragment, FragmentIntent intent) {
        // Returns null and logs a debug note when no ancestor or activity owns a stack.
        FragmentStackManageInterface stack = findStackManager(fragment);
        if (stack != null) {
            return stack.getStackManager().openFragment(intent);
        }
        AppDebug.debug(TAG, "Your fragment not in a FragmentStack");
        return null;
    }

    public static boolean popFromFragment(Fragment fragment, BaseFragment from) {
        FragmentStackManageInterface stack = findStackManager(fragment);
        if (stack != null) {
            return stack.getStackManager().popFragment(from);
        }
        AppDebug.debug(TAG, "Your fragment not in a FragmentStack");
        return false;
    }

    /**
     * Matches when the class names are equal and both argument bundles hold the same keys with
     * equal values, or when both bundles are the same object, including both null.
     */
    public static boolean isFragmentOf(Fragment fragment, Class<?> clazz, Bundle bundle) {
        if (clazz == null) {
            return false;
        }
        Class fragmentClass = fragment.getClass();
        if (!clazz.getName().equals(fragmentClass.getName())) {
            return false;
        }
        Bundle arguments = fragment.getArguments();
        if (arguments == bundle) {
            return true;
        }
        if (arguments == null || bundle == null) {
            return false;
        }
        Set<String> keys = arguments.keySet();
        // copy so that the caller's bundle keeps its keys
        Set<String> keys2 = new HashSet<>(bundle.keySet());
        Object obj1;
        Object obj2;
        for (String key1 : keys) {
            obj1 = arguments.get(key1);
            // Bundle.get returns null for a missing key, so a key whose value is null in arguments
            // matches a bundle without that key.
            obj2 = bundle.get(key1);
            if (obj1 == obj2 || (obj1 != null && obj1.equals(obj2))) {
                keys2.remove(key1);
            } else {
                return false;
            }
        }
        // Keys left over exist only in the caller's bundle. Example: arguments {id=1} against
        // {id=1, x=2} leaves {x}, so the result is false.
        return keys2.isEmpty();
    }

    public static FragmentStackManageInterface findStackManager(Fragment fragment) {
        // The search starts at the parent, so a stack host passed in finds the stack that encloses
        // it, not its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            if (parent instanceof FragmentStackManageInterface) {
                return (FragmentStackManageInterface) parent;
            } else {
                return findStackManager(parent);
            }
        } else {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && activity instanceof FragmentStackManageInterface) {
                return (FragmentStackManageInterface) activity;
            }
            return null;
        }
    }

    /**
     * Checks only the direct parent, or the activity when there is no parent, without recursing,
     * so it can return false where findStackManager finds a stack further up.
     */
    public static boolean hasStackManager(@NonNull Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            return parent instanceof FragmentStackManageInterface;
        } else {
            FragmentActivity activity = fragment.getActivity();
            return activity != null && activity instanceof FragmentStackManageInterface;
        }
    }

    /**
     * Fragment在Stack中是否是顶部
     *
     * @param fragment 要检测的Fragment
     */
    public static boolean isTopFragment(@NonNull Fragment fragment) {
        FragmentStackManageInterface stackManageInterface = FragmentStackManager.findStackManager(fragment);
        if (stackManageInterface == null) {
            return false;
        }
        FragmentStackManager stackManager = stackManageInterface.getStackManager();
        if (stackManager == null) {
            return false;
        }
        BaseFragment top = stackManager.getTopFragment();
        // Compares by identity with the top page of the nearest stack.
        return top != null && top == fragment;
    }

    /**
     * False when there is no stack or manager, or when the container is idle and nothing was
     * queued; the caller must then run the action itself.
     */
    public static boolean queueAction(@NonNull BaseFragment fragment, Runnable runnable) {
        FragmentStackManageInterface stackManageInterface = FragmentStackManager.findStackManager(fragment);
        if (stackManageInterface == null) {
            return false;
        }
        FragmentStackManager stackManager = stackManageInterface.getStackManager();
        if (stackManager == null) {
            return false;
        }
        return stackManager.enqueueAction(fragment, runnable);
    }

    public static boolean queueDelayedAction(@NonNull BaseFragment fragment, Runnable runnable, long delayMillis) {
        FragmentStackManageInterface stackManageInterface = FragmentStackManager.findStackManager(fragment);
        if (stackManageInterface == null) {
            return false;
        }
        FragmentStackManager stackManager = stackManageInterface.getStackManager();
        if (stackManager == null) {
            return false;
        }
        return stackManager.enqueueDelayedAction(fragment, runnable, delayMillis);
    }

    public boolean isActionBarEnabled() {
        return actionBarEnabled;
    }

    /**
     * 根据配置，控制Fragment内容变换时，是否更新ActionBar
     *
     * @param actionBarEnabled true：将会按照Stack中前后两个Fragment的关系更新ActionBar，反之不进行任何ActionBar的调整
     */
    public void setActionBarEnabled(boolean actionBarEnabled) {
        this.actionBarEnabled = actionBarEnabled;
    }

    /**
     * 设置监听Fragment滑动的Listener
     */
    public void setSlideListener(OnFragSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @NonNull
    @Override
    public String getStackTag() {
        // The manager itself always reports an empty stack tag.
        return "";
    }

    /**
     * One queued action: the page that runs it, the runnable and an optional delay. The
     * constructor checks for null despite the annotations, so a bad entry fails when it is queued
     * rather than when the queue is drained.
     */
    public static class FragmentRunnableInfo {
        @NonNull
        final BaseFragment fragment;
        @NonNull
        final Runnable runnable;
        final long delay;
        boolean delayed;

        public FragmentRunnableInfo(@NonNull BaseFragment baseFragment, @NonNull Runnable runnable, long delayMillis, boolean delayed) {
            if (baseFragment == null) {
                throw new NullPointerException("fragment");
            }
            if (runnable == null) {
                throw new NullPointerException("runnable");
            }
            fragment = baseFragment;
            this.runnable = runnable;
            this.delay = delayMillis;
            this.delayed = delayed;
        }
    }
}
