/*
 * Shows a dialog that asks the server for a shared process's link status and switches between
 * loading, link-ready and failure layouts. newInstance packs its options into fragment arguments.
 * initListeners reads them back, stamps the open time and starts loadShareProcess. Each network
 * result sets state and calls refreshOnMainThread, which redraws the views that initViews looked
 * up. Both buttons dismiss the dialog and then report to the optional listeners; the positive one
 * passes the current state and process.
 */
package com.cybezo.process.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.api.ProcessApi;
import com.cybezo.api.ShareLinkApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.widget.QBaseAlert;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.garvonix.aop.annotation.MainThread;
import com.google.gson.Gson;

public class ShareV2Alert extends QBaseAlert {

    //当前状态，0:加载中;1:链接生成成功;2:生成失败；
    int state = 0;

    long openTimestamp = 0L;//记录本对话框打开的时间
    /**
     * Optional; every call site checks it for null before invoking it.
     */
    onPositiveListener positiveListener;
    onNegativeListener negativeListener;

    private TextView titleView, contentView, linkView, positiveButton, negativeButton;
    private ImageView iconView;
    private LinearLayout container;
    /**
     * Read from the arguments, replaced by the server's process once the link is ready, and
     * cleared in onDetach. Every network path checks it for null and falls back to the failure
     * state.
     */
    ShareProcess shareProcess;
    /**
     * showVersion is passed to the create request; isLast removes the retry/cancel pair from the
     * failure layout.
     */
    private boolean showVersion, isLast;

    /**
     * When true and a positive listener is set, a ready link goes straight to the listener instead
     * of showing the success layout.
     */
    boolean isThird;


    public interface onPositiveListener {
        void onConfirm(int state, ShareProcess shareProcess);
    }

    public void setOnPositiveListener(onPositiveListener listener) {
        this.positiveListener = listener;
    }

    public interface onNegativeListener {
        void onCancel();
    }

    public void setOnNegativeListener(onNegativeListener listener) {
        this.negativeListener = listener;
    }

    /**
     * @param isLast  为true时生成失败后不提供重试
     * @param isThird 为true时链接生成成功后直接回调确认监听
     */
    public static ShareV2Alert newInstance(ShareProcess shareProcess, boolean showVersion, boolean isLast, boolean isThird) {
        // The options travel as fragment arguments and are read back in initListeners rather than
        // kept in fields here.
        Bundle bundle = new Bundle();
        bundle.putSerializable("process", shareProcess);
        bundle.putBoolean("version", showVersion);
        bundle.putBoolean("isLast", isLast);
        bundle.putBoolean("isThird", isThird);
        ShareV2Alert alert = new ShareV2Alert();
        alert.setArguments(bundle);
        return alert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        contentView = (TextView) view.findViewById(R.id.tvContent);
        iconView = (ImageView) view.findViewById(R.id.ivIcon);
        linkView = (TextView) view.findViewById(R.id.tvLink);
        positiveButton = (TextView) view.findViewById(R.id.btnPositive);
        negativeButton = (TextView) view.findViewById(R.id.btnNegative);
        container = (LinearLayout) view.findViewById(R.id.container);
        reserved();
        // state is still 0 at this point, so the first draw is the loading layout.
        refreshOnMainThread();
    }

    private void reserved() {
    }

    @MainThread
    final void refreshOnMainThread() {
        refreshView();
    }

    /**
     * The layout is chosen only from state. State 1 reads open_share_full_url from the process
     * that loadShareProcess has just replaced, so share_link must not be null there. State 2 hides
     * the container and shows retry plus cancel, or a single OK when isLast is true. Any other
     * value leaves the views as they are.
     */
    private void refreshView() {
        if (state == 0) {
            linkView.setVisibility(View.GONE);
            titleView.setText(R.string.share_v2_loading_title);
            container.setVisibility(View.VISIBLE);
            contentView.setText(R.string.share_v2_loading_content);
            positiveButton.setText(R.string.share_v2_loading_positive);
            negativeButton.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else if (state == 1) {
            DataTypes.SharedLink sharedLink = shareProcess.share_link;
            titleView.setText(R.string.share_v2_create_success_title);
            linkView.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            linkView.setText(shareProcess.share_link.open_share_full_url);
            contentView.setText(R.string.share_v2_link);
            positiveButton.setText(R.string.copy_url);
            negativeButton.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.share_link_create_success_ic);
        } else if (state == 2) {
            titleView.setText(R.string.share_v2_create_failure_title);
            container.setVisibility(View.GONE);
            if (!isLast) {
                positiveButton.setText(R.string.share_v2_loading_retry);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(R.string.share_v2_loading_cancel);
            } else {
                negativeButton.setVisibility(View.GONE);
                positiveButton.setText(R.string.ok);
            }
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.share_link_create_failure_ic);
        }
    }

    @Override
    protected void initListeners(View view) {
        super.initListeners(view);
        // Listeners are attached before the argument checks, so the buttons still dismiss the
        // dialog when no arguments or no process were supplied.
        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        Bundle bundle = getArguments();
        // With no bundle or no process no request is started, and the dialog stays on the loading
        // layout.
        if (bundle == null) {
            return;
        }
        shareProcess = (ShareProcess) bundle.getSerializable("process");
        showVersion = bundle.getBoolean("version");
        isLast = bundle.getBoolean("isLast");
        isThird = bundle.getBoolean("isThird");
        if (shareProcess == null) {
            return;
        }
        openTimestamp = System.currentTimeMillis();
        loadShareProcess();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks once the dialog is hidden or the fragment is not resumed, so a click
            // arriving after dismiss does not report a second time.
            if (getDialog() == null || !getDialog().isShowing() || !isResumed()) {
                return;
            }
            int id = v.getId();
            if (R.id.btnPositive == id) {
                // The dialog is dismissed before the listener runs; the listener still gets the
                // state as it was at click time.
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onConfirm(state, shareProcess);
                }
            } else if (R.id.btnNegative == id) {

                dismiss();
                if (negativeListener != null) {
                    negativeListener.onCancel();
                }
            }
        }
    };

    /**
     * Without a process it shows failure immediately and sends nothing. Otherwise it records an
     * analytics event before enqueueing the create request, passing showVersion through.
     */
    public void createShareLink() {
        if (shareProcess == null) {
            state = 2;
            refreshOnMainThread();
            return;
        }
        AnalysisManager.trackEvent(getContext(), EventType.Send_Request_ShareColleagues);
        NetEngine.request(
                ShareLinkApi.createShareProcessWithOptions(shareProcess, false, null, null, showVersion))
                .enqueue(new NetCallBack<DataTypes.ShareProcessInfoResponse>() {
                    @Override
                    public void onSuccess(DataTypes.ShareProcessInfoResponse response) {

                    }

                    @Override
                    public void onError(Exception exception) {
                        // If the fragment has no activity when the failure arrives, the failure
                        // is ignored. The state change itself runs on the UI thread.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state = 2;
                                refreshOnMainThread();
                            }
                        });
                    }
                });
    }

    /**
     * 加载分享链接信息
     */
    final void loadShareProcess() {
        if (shareProcess == null) {
            state = 2;
            refreshOnMainThread();
            return;
        }
        NetEngine.request(ProcessApi.getShareProcessInfo(shareProcess.id))
                .enqueue(new NetCallBack<DataTypes.ShareProcessInfoResponse>() {
                    @Override
                    public void onSuccess(DataTypes.ShareProcessInfoResponse response) {
                        Log.e("result", new Gson().toJson(response));
                        if (response.process != null && response.process.share_link != null) {
                            if (response.process.share_link.open_share_status == 1) {
                                // The server's process replaces the local one, so the success
                                // layout and the listener see the full link.
                                shareProcess = response.process;
                                state = 1;
                                // Without a positive listener, isThird falls back to drawing the
                                // success layout.
                                if (isThird) {
                                    if (positiveListener != null) {
                                        positiveListener.onConfirm(state, shareProcess);
                                        dismiss();
                                    } else {
                                        refreshOnMainThread();
                                    }
                                } else {
                                    refreshOnMainThread();
                                }

                            } else if (response.process.share_link.open_share_status == 2) {
                                state = 2;
                                refreshOnMainThread();
                            } else {
                                //其他状态时 等待2秒后继续加载
                                SystemClock.sleep(2000);
                                loadShareProcess();
                            }
                        } else {
                            state = 2;
                            refreshOnMainThread();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Any network error ends polling on the failure layout; retrying is left
                        // to whatever the positive listener does.
                        state = 2;
                        refreshOnMainThread();
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the process makes later loadShareProcess or createShareLink calls take their
        // null branch.
        shareProcess = null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.share_v2_dialog;
    }
}
