/*
 * Provides a base dialog fragment with a fixed style, a width of three quarters of the screen, and
 * a back key that does not close it. onCreateView inflates the subclass layout, then calls
 * initViews and initListeners in that order, so listeners can use views that are already found.
 * show and dismiss wrap the superclass calls and swallow IllegalStateException. showAlert calls
 * the superclass directly with a fixed tag.
 */
package com.cybezo.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cybezo.base.R;

/**
 * 对话框
 *
 */

public abstract class QBaseAlert extends DialogFragment {

    /**
     * Example: on a display 1080 pixels wide the dialog is set to 810 pixels; the int cast drops
     * any fraction.
     */
    private final static float WIDTH_RATIO = 0.75f; // 宽度是物理屏幕的75%
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Q_Dialog_Alert);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The width is set here, after the dialog exists, because getDialog is needed to reach its
        // window.
        super.onActivityCreated(savedInstanceState);
        adjustWidth();
    }

    /**
     * 根据屏幕宽度设置弹窗宽度
     */
    protected void adjustWidth() {
        Dialog dialog = getDialog(); // 弹窗宽度占屏幕宽度的75%
        if (dialog != null) {
            WindowManager windowManager = (WindowManager) getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (point.x * WIDTH_RATIO),
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before initListeners so subclasses can wire listeners to the views found
        // in initViews.
        View view = inflater.inflate(getLayoutResId(), container);
        initViews(view);
        initListeners(view);
        return view;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    protected void initViews(View parent) {
    }

    /**
     * 拦截返回键，弹窗不会因返回键关闭
     */
    protected void initListeners(View parent) {
        // Returning true for every back key event consumes it, so neither the key press nor its
        // release closes the dialog; other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // An IllegalStateException from the superclass, as when state is already saved, is caught
        // and ignored.
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * 以 {@link #getAlertTag()} 为tag显示
     */
    public void showAlert(FragmentManager fragmentManager) {
        // This call is not wrapped in a try block, so an IllegalStateException reaches the caller
        // here.
        super.show(fragmentManager, getAlertTag());
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Subclasses can override this to give showAlert a different tag.
     */
    public String getAlertTag() {
        return "q_alert";
    }
}
