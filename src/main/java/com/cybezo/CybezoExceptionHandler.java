/*
 * Maps failures raised in an activity to user-facing reactions and tells the caller whether they
 * were consumed. handleException ignores calls with no live activity or no throwable. It sends
 * server-reported NetworkException kinds to a session reset, a login redirect, an info dialog or a
 * connectivity check, and plain I/O and parse failures to an error alert. When fromNetTask is set,
 * most branches return true early without showing UI, and the final result is its negation. Alerts
 * use the nested NetExceptionAlert, whose static isAlertShowing flag stops a second alert from
 * stacking.
 */
package com.cybezo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cybezo.api.SsoApi;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.exception.IExceptionHandler;
import com.cybezo.base.widget.QBaseAlert;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.net.NetConnectionManager;
import com.google.gson.JsonParseException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class CybezoExceptionHandler implements IExceptionHandler {
    /**
     * Last dialog built by showErrorDialog; while it is visible, further error dialogs are
     * skipped.
     */
    DialogFragment dialogFragment;
    /**
     * Alert last found or created by showNetError.
     */
    NetExceptionAlert netExceptionAlert;

    @Override
    public boolean handleException(BaseActivity activity, Throwable e, Runnable dismissCallback, boolean fromNetTask) {
        AppDebug.debug("CybezoExceptionHandler", e.getMessage() == null ? "" : e.getMessage());
        Context context = activity;
        // Returning false means the exception was not handled, so the caller keeps dealing with
        // it.
        if (activity == null || !AppStateManager.isActivityAlive(activity) || e == null) {
            return false;
        }

        if (e instanceof NetworkException) {
            NetworkException ne = (NetworkException) e;
            NetworkException.NetExcep item = ne.getExceptionType();
            // Expired share links and expired tokens both return false, so the caller still sees
            // the error; the token case first clears the session and sends the user to login.
            if (NetworkException.NetExcep.share_link_expired.equals(item)) {
                return false;
            } else if (NetworkException.NetExcep.auth_token_expired.equals(item)) {
                this.resetSession(context);
                return false;
            }else if (item == NetworkException.NetExcep.authentication_failed) {
                // From a network task the session is reset locally without the logout request.
                // Otherwise the redirect follows the logout request, whether it answers or fails.
                if (fromNetTask) {
                    this.resetSession(context);
                    return true;
                }
                // The logout request runs on an io thread and the redirect runs on the main
                // thread. Both onNext and onError redirect, so the user reaches login whether the
                // call answers or fails. The branch then falls through to the final return, which
                // gives true here because fromNetTask is false.
                NetEngine.request(SsoApi.confirmLogout())
                        .observe()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<Object>() {
                            @Override
                            public void accept(Object response) throws Exception {
                                ((CybezoApplication) activity.getApplication()).redirectToLoginWithException(ne);
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable error) throws Exception {
                                ((CybezoApplication) activity.getApplication()).redirectToLoginWithException(ne);
                            }
                        }).subscribe(new SimpleObserver());

            } else if (item == NetworkException.NetExcep.enterprise_expired || item == NetworkException.NetExcep.host_not_suitable) {
                // An expired enterprise or an unsuitable host: a network task only resets the
                // session, while other callers are redirected to login carrying the exception.
                if (fromNetTask) {
                    this.resetSession(context);
                    return true;
                }
                ((CybezoApplication) activity.getApplication()).redirectToLoginWithException(ne);
            } else if (item == NetworkException.NetExcep.nomore_free_space) {
                // From a network task nothing is shown; otherwise the server's message about space
                // goes into a cancelable tips dialog.
                if (fromNetTask) {
                    return true;
                }
                Resources res = activity.getResources();
                DialogBuilder.builder()
                        .positiveText(res.getString(R.string.ok))
                        .title(res.getString(R.string.tips))
                        .cancelable(true)
                        .content(new DialogContent.TextTips(activity).text(ne.getMessage()))
                        .build()
                        .show(activity.getSupportFragmentManager(), "nospace");
            } else if (item == NetworkException.NetExcep.cannot_delete_union_admin
                    || NetworkException.NetExcep.cannot_delete_department_director.equals(item)
                    || item == NetworkException.NetExcep.cannot_delete_admin) {
                // Refusals to delete an admin or a director reuse the same tips dialog and tag,
                // with the server message as its text.
                if (fromNetTask) {
                    return true;
                }

                Resources res = activity.getResources();
                DialogBuilder.builder()
                        .positiveText(res.getString(R.string.ok))
                        .title(res.getString(R.string.tips))
                        .cancelable(true)
                        .content(new DialogContent.TextTips(activity).text(ne.getMessage()))
                        .build()
                        .show(activity.getSupportFragmentManager(), "nospace");
            } else if (item == NetworkException.NetExcep.exception_know_host) {
                if (fromNetTask) {
                    return true;
                }
                // If the device is connected, the host failed and a retry toast is shown; without
                // connectivity, the connection manager handles the disconnect instead.
                if (SystemHelper.isNetworkAvailable(activity)) {
                    MessageToast.showTyped(activity, activity.getString(R.string.exception_time_out_and_retry), ToastType.error);
                } else {
                    NetConnectionManager.INSTANCE.handleNetDisconnectEvent(activity);
                }
            } else {
                // Any other server exception kind shows the alert, with the exception's message as
                // title and its content as body.
                showNetError(activity, ne.getMessage(),
                        ne.getContent(), dismissCallback);
            }

        } else if (e instanceof SocketTimeoutException) {
            // SocketTimeoutException, ConnectException and UnknownHostException all extend
            // IOException, so they must be tested before the generic IOException branch or their
            // specific messages would never be chosen.
            showNetError(activity, activity.getString(R.string.tips),
                    activity.getString(R.string.exception_timeout_content), dismissCallback);
        } else if (e instanceof ConnectException) {
            showNetError(activity, activity.getString(R.string.tips),
                    activity.getString(R.string.exception_connect_content), dismissCallback);
        } else if (e instanceof UnknownHostException) {
            showNetError(activity, activity.getString(R.string.tips),
                    activity.getString(R.string.exception_unknownhost_content), dismissCallback);
        } else if (e instanceof IOException) {
            showNetError(activity, activity.getString(R.string.tips),
                    activity.getString(R.string.exception_io_content), dismissCallback);
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            // A throwable matching none of these types gets no UI and goes straight to the return.
            showNetError(activity, activity.getString(R.string.tips),
                    activity.getString(R.string.exception_parse_content), dismissCallback);
        }
        // Anything reaching here counts as handled for UI callers and unhandled for network tasks;
        // for example, a timeout with fromNetTask false shows the alert and returns true.
        return !fromNetTask;
    }

    /**
     * reset session if found an exception
     */
    private void resetSession(Context context) {
        // The session and the image cache are both cleared before the redirect to login.
        NetworkManager.clearSession(context);
        ImageLoaderHelper.clear();
        ((CybezoApplication) context.getApplicationContext()).redirectToLogin();
    }

    /**
     * Builds a non-cancelable dialog whose one button runs the callback and then dismisses. An
     * empty title skips the dialog and runs the callback at once; an empty content gives a dialog
     * with only a title.
     */
    private void showErrorDialog(BaseActivity activity, String title, String content, final Runnable runnable) {
        Resources res = activity.getResources();
        // A still-visible earlier dialog blocks this one, and in that case the runnable is not
        // run.
        if (dialogFragment != null && dialogFragment.isVisible()) {
            AppDebug.debug("CybezoExceptionHandler", "dialogFragment isVisible");
            return;
        } else {
            if (dialogFragment == null) {
                AppDebug.debug("CybezoExceptionHandler", "dialogFragment is null");
            }
        }
        if (!TextUtils.isEmpty(title)) {
            SimpleDialogBuilder dialogBuilder = SimpleDialogBuilder.builder();
            if (TextUtils.isEmpty(content)) {
                dialogBuilder.title(title);
            } else {
                dialogBuilder.title(title);
                dialogBuilder.message(content);
            }
            dialogFragment = dialogBuilder
                    .positiveText(res.getString(R.string.know)).cancelable(false).canceledOnTouchOutside(false)
                    .clickListener((DialogInterface di, int which) -> {
                        if (null != runnable) {
                            runnable.run();
                        }
                        di.dismiss();
                    })
                    .build();
            dialogFragment.show(activity.getSupportFragmentManager(), "other_error");
        } else if (null != runnable) {
            runnable.run();
        }
    }

    /**
     * Shared by all handler instances. NetExceptionAlert.showAlert sets it and onDetach clears it,
     * so it also covers an alert whose show has been requested but is not yet visible.
     */
    public static boolean isAlertShowing = false;

    /**
     * synchronized keeps the lookup, the creation and the show check on netExceptionAlert in one
     * step per handler instance.
     */
    private synchronized void showNetError(BaseActivity activity, String title,
                                           String content, final Runnable dismissCallback) {
        if (TextUtils.isEmpty(title)) {
            if (dismissCallback != null)
                dismissCallback.run();
            return;
        }
        // An alert already attached under "error" is reused and keeps its old title and content.
        // dismissCallback runs when the alert shown for this error is closed.
        netExceptionAlert = (NetExceptionAlert) activity.getSupportFragmentManager().findFragmentByTag("error");
        if (netExceptionAlert == null) {
            netExceptionAlert = NetExceptionAlert.newInstance(title, content);
        }
        // isVisible catches an alert already on screen, and the static flag catches one still
        // being shown; when either holds, this error's dismissCallback is dropped.
        if (!netExceptionAlert.isVisible() && !isAlertShowing) {
            netExceptionAlert.dismissCallback = dismissCallback;
            netExceptionAlert.showAlert(activity.getSupportFragmentManager());
        }
    }

    @SuppressLint("ValidFragment")
    public static class NetExceptionAlert extends QBaseAlert {

        private String title;
        private String content;
        private TextView titleView;
        private TextView contentView;
        private TextView positiveButton;
        private Runnable dismissCallback;

        private final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored unless the dialog is showing and the fragment is resumed, so
                // a late tap cannot dismiss the alert twice or run the callback again.
                if (getDialog() != null && getDialog().isShowing() && isResumed()) {
                    switch (v.getId()) {
                        case R.id.btnPositive:
                            dismiss();
                            if (dismissCallback != null) dismissCallback.run();
                            break;
                    }
                }
            }
        };

        /**
         * Title and content travel in the arguments Bundle rather than in fields; initListeners
         * reads them back into the views.
         */
        public static NetExceptionAlert newInstance(String title, String content) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("content", content);
            NetExceptionAlert dialog = new NetExceptionAlert();
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void initViews(View rootView) {
            super.initViews(rootView);
            titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            contentView = (TextView) rootView.findViewById(R.id.tvContent);
            positiveButton = (TextView) rootView.findViewById(R.id.btnPositive);
        }

        /**
         * Does nothing until initViews has found the views.
         */
        public void updateContent(String title, String content) {
            if (titleView != null) {
                titleView.setText(title);
                contentView.setText(content);
            }
        }

        @Override
        protected void initListeners(View rootView) {
            super.initListeners(rootView);
            positiveButton.setOnClickListener(clickListener);
            Bundle args = getArguments();
            // Without arguments, the views keep the text from the layout.
            if (args == null) {
                return;
            }
            title = args.getString("title");
            content = args.getString("content");
            titleView.setText(title);
            contentView.setText(content);
        }

        @Override
        public String getAlertTag() {
            return "error";
        }

        @Override
        public int getLayoutResId() {
            return R.layout.dialog_net_exception;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Clearing the flag on detach lets the next error show a new alert.
            CybezoExceptionHandler.isAlertShowing = false;
        }

        @Override
        public void showAlert(FragmentManager manager) {
            super.showAlert(manager);
            CybezoExceptionHandler.isAlertShowing = true;
        }
    }
}
