/*
 * Shows the product login screen and reacts to a NetworkException that the hosting activity may
 * carry in its intent under "exception". onCreate reads that extra, and onActivityCreated branches
 * on its type. It opens the register web page for a result, shows the version-too-low dialog, or
 * shows a tips dialog with the exception message. The login button opens the web page load screen,
 * and the result comes back through onActivityResult, which either consumes a pending route or
 * forwards the activity's original intent before finishing. Non-release builds also show a
 * tappable label with the current hosts.
 */
package com.cybezo.login.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.ext.AppDebug;
import com.cybezo.net.NetworkException;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.router.RouterManager;
import com.cybezo.update.UpdateManager;
import com.cybezo.login.WebPageLoadActivity;

/**
 * 登录界面
 */

public class CybezoLoginFragment extends BaseFragment {

    private TextView currentEnvView = null;
    private NetworkException networkException;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent this stays null and onActivityCreated does nothing; a
        // serializable of another type here would fail the cast with ClassCastException.
        networkException = (NetworkException) getActivity().getIntent().getSerializableExtra("exception");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the activity is created, so getActivity() and its fragment manager can host
        // the dialogs below.
        if (networkException != null) {
            if (NetworkException.NetExcep.demo_need_gegister.equals(networkException.getExceptionType())) {
                // Opened for a result, which returns through onActivityResult.
                CybezoRedirector.openWebPageLoadForResult(this);
            } else if (NetworkException.NetExcep.api_version_notsupport.equals(networkException.getExceptionType())) {
                // The hosting activity must be a BaseActivity or this cast throws.
                UpdateManager.getInstance(getActivity()).showVersionTooLowDialog((BaseActivity) getActivity());
            } else {
                // Every other exception type, not only enterprise_expired, falls back to showing
                // the exception message in the tips dialog.
                showEnterpriseExpiredDialog(networkException);
            }
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // With a null parent the XML root's layout params are dropped, which is why explicit
        // MATCH_PARENT params are set before returning.
        View view = inflater.inflate(R.layout.login_fragment, null);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(R.id.user_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.openUserInvite(v.getContext(), true, null);
            }
        });
        // The label may be missing from the layout, so every use of it is null-checked.
        currentEnvView = view.findViewById(R.id.tv_current_env);
        if (currentEnvView != null) {
            if (AppDebug.isRelease()) {
                currentEnvView.setVisibility(View.GONE);
            } else {
                currentEnvView.setVisibility(View.VISIBLE);
                currentEnvView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CybezoRedirector.openEnvSelect(activity);
                    }
                });
            }
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so returning from the environment selection screen shows the newly
        // chosen host and API host.
        if (currentEnvView != null && !AppDebug.isRelease()) {
            String host = ServiceConfig.getHost();
            String apiHost = ServiceConfig.getApiHost();
            currentEnvView.setText("当前环境:" + host + "  " + apiHost);
        }
    }

    public void login() {
        CybezoRedirector.openWebPageLoad(this);
    }

    /**
     * The dialog has only an OK button and cannot be cancelled, so the user must acknowledge it;
     * the throwable's message is the body text.
     */
    protected void showEnterpriseExpiredDialog(Throwable th) {
        DialogBuilder.builder().title(getString(R.string.tips)).positiveText(getString(R.string.ok))
                .content(new DialogContent.TextTips(getBaseActivity()).text(th.getMessage()))
                .cancelable(false).build().show(getActivity().getSupportFragmentManager(), "EnterpirseExpired");
    }

    @Override
    public boolean handleException(Throwable th) {
        // Only enterprise_expired is consumed here, and returning true marks it as handled; every
        // other type goes to the base class.
        NetworkException.NetExcep netExcep = ExpectedExceptionHandler.getExceptionType(th);
        if (netExcep == NetworkException.NetExcep.enterprise_expired) {
            showEnterpriseExpiredDialog(th);
            return true;
        }

        return super.handleException(th);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled web page leaves the login
        // screen in place.
        if (resultCode == Activity.RESULT_OK) {
            FragmentActivity activity = getActivity();
            if (requestCode == WebPageLoadActivity.REQUEST_LOGIN) {
                if (activity != null) {
                    // If a pending route was handled, the activity just finishes; otherwise the
                    // intent that started this activity is forwarded to handleExternalIntent, the
                    // right-in transition plays, and the activity finishes.
                    if (RouterManager.handlePendingRoute(getContext())) {
                        activity.supportFinishAfterTransition();
                    } else {
                        CybezoRedirector.handleExternalIntent(this, activity.getIntent());
                        CybezoAnimationUtils.transitionRightIn(activity);
                        activity.supportFinishAfterTransition();
                    }
                }
            } else if (requestCode == WebPageLoadActivity.REQUEST_REGISTER) {
                // After a successful register the invite screen opens with the same arguments as
                // the register link, and then this activity finishes.
                CybezoRedirector.openUserInvite(getContext(), true, null);
                if (activity != null) {
                    activity.supportFinishAfterTransition();
                }
            }
        }
    }

    @Override
    protected String getPageTitle() {
        return "UserLogin";
    }
}
