/*
 * Shows a two-button alert with a title and body text, and reports the user's choice through
 * OnPositiveListener. newInstance stores the texts in the arguments. The base class calls
 * initViews, which finds the views, and then initListeners, which wires both buttons, reads the
 * texts back from the arguments and binds them. Each button click dismisses the dialog first and
 * then passes true for the positive button or false for the negative one.
 */
package com.cybezo.base.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.R;

/**
 * 权限弹窗配置提醒
 *
 */
public class PermissionAlert extends QBaseAlert {
    OnPositiveListener positiveListener;
    private TextView tvTitle;
    private String title = "";
    private TextView tvContent;
    private String content = "";
    private TextView btnPositive;
    private TextView btnNegative;

    /**
     * The texts are kept in the arguments bundle so they come back with the fragment when it is
     * recreated.
     */
    public static PermissionAlert newInstance(String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        PermissionAlert fragment = new PermissionAlert();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.permission_dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View parent) {
        super.initViews(parent);
        tvTitle = parent.findViewById(R.id.tvTitle);
        tvContent = parent.findViewById(R.id.tvContent);
        btnPositive = parent.findViewById(R.id.btnPositive);
        btnNegative = parent.findViewById(R.id.btnNegative);
        onViewsReady();
    }

    private void bindData() {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    private void onViewsReady() {

    }


    @Override
    protected void initListeners(View parent) {
        super.initListeners(parent);
        // This runs after initViews, so the buttons and text views are already found. With no
        // arguments, bindData is skipped and the texts from the layout stay.
        btnPositive.setOnClickListener(clickListener);
        btnNegative.setOnClickListener(clickListener);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        title = bundle.getString("title", "");
        content = bundle.getString("content", "");
        bindData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click is acted on only while the dialog is showing and the fragment is resumed, so
            // taps that arrive after dismissal or while paused are ignored.
            if (getDialog() != null && getDialog().isShowing() && isResumed()) {
                int id = v.getId();
                if (R.id.btnPositive == id) {
                    dismiss();
                    if (positiveListener != null) {
                        positiveListener.onPositive(true);
                    }
                } else if (R.id.btnNegative == id) {
                    dismiss();
                    if (positiveListener != null) {
                        positiveListener.onPositive(false);
                    }
                }
            }
        }
    };

    public void setOnPositiveListener(OnPositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * isOpen is true for the positive button and false for the negative one.
     */
    public interface OnPositiveListener {
        void onPositive(boolean isOpen);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
