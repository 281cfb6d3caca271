/*
 * Base for list pages that can show a blank page whose tap triggers refreshData, and that call
 * onErrorHandled whenever an exception is passed in while still delegating to BaseFragment's
 * handling.
 */
package com.cybezo.base.framework;

import android.support.annotation.DrawableRes;
import android.view.View;

import com.cybezo.base.common.Blankpage;
import com.cybezo.ext.AppDebug;

/**
 * list 展示不同类型的数据，如果显示异常，需要回调handleException
 */
public abstract class BaseListFragment extends BaseFragment {

    protected View createBlankView(@DrawableRes int resId, String emptyText) {
        return createBlankView(resId, emptyText, null);
    }

    protected View createBlankView(@DrawableRes int resId, String emptyText, View.OnClickListener l) {
        View view = Blankpage.create(getActivity(), Integer.valueOf(resId), emptyText);
        // Without a listener, tapping the blank view calls refreshData, which subclasses override
        // to reload.
        if (l != null) {
            view.setOnClickListener(l);
        } else {
            AppDebug.debug("BaseListFragment:", "is OnClickListener click");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
        }
        return view;
    }

    /**
     * 错误页面的刷新后续加载
     */
    protected void refreshData() {
        AppDebug.debug("BaseListFragment:", "refreshDate");
    }

    //如果由fragment处理异常
    @Override
    public boolean handleException(Throwable e) {
        // Here onErrorHandled runs immediately on the caller's thread, before delegating; the
        // runnable form posts it through runOnUiThread after delegating.
        onErrorHandled();
        return super.handleException(e);
    }


    @Override
    public void handleException(Throwable e, final Runnable refreshRunnable) {
        super.handleException(e, refreshRunnable);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               onErrorHandled();
            }
        });
    }

    protected void onErrorHandled() {

    }
}
