/*
 * Gives presenters and schedulers one handle on a page: its context, fragment manager, activity,
 * lifecycle, navigation, UI-thread and delayed execution, plus exception handling inherited from
 * ExceptionHandleCallBack.
 */
package com.cybezo.base.framework;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.cybezo.base.actionbar.ActionLayoutManager;

public interface BasePageInterface extends ExceptionHandleCallBack {

    ActionLayoutManager getActionLayoutManager();

    /**
     * CustomScheduler posts every task through this, passing the delay in milliseconds.
     */
    void postDelayed2(Runnable runnable, long delayMillis);

    /**
     * 获取生命周期管理者,可以监控生命周期状态
     */
    Lifecycle getLifecycle();

    /**
     * 获取FragmentManager
     */
    FragmentManager getSupportFragmentManager();

    /**
     * 获取BaseActivity
     */
    BaseActivity getBaseActivity();

    /**
     * 获取Context
     */
    Context getContext();

    /**
     * 在UI线程运行
     *
     * @param runnable 被运行的代码
     */
    void runOnUiThread(Runnable runnable);

    void startActivity(Intent intent, @Nullable Bundle options);

    void startActivityForResult(Intent intent, int requestCode);

    boolean isPageAlive();

    /**
     * BaseEventPresenter.runWhenStarted calls this with Lifecycle.State.STARTED.
     */
    void runWhenState(Runnable runnable, Lifecycle.State state);
}
