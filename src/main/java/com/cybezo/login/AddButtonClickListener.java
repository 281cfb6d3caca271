package com.cybezo.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.ext.env.EnvManager;
import com.cybezo.net.serverconfig.ServiceConfig;

/**
 * "Add" on the server settings page (EnvSelectActivity): makes the typed product id, sign-in URL
 * and API URL the server the app talks to, keeps it in the environment list as the current one
 * and closes the page (which refreshes the global request headers). An empty sign-in URL means
 * the API host signs in too, as for the listed environments.
 */
public class AddButtonClickListener implements View.OnClickListener {
    /**
     * The name ServiceConfig also gives a saved address it finds in no listed environment.
     */
    private static final String CUSTOM_ENV_NAME = "custom_name";

    private final Activity activity;

    public AddButtonClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String productId = textOf(R.id.x_customs_productid);
        String loginUrl = textOf(R.id.login_url);
        String apiUrl = textOf(R.id.api_url);
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(apiUrl)) {
            MessageToast.showResText(activity, R.string.env_input_incomplete);
            return;
        }
        apiUrl = asHost(apiUrl);
        loginUrl = TextUtils.isEmpty(loginUrl) ? apiUrl : asHost(loginUrl);

        // initDebugConfig takes (product id, base host, sign-in host); non-release builds keep it
        // for later launches.
        ServiceConfig.initDebugConfig(activity, productId, apiUrl, loginUrl);
        EnvManager.INSTANCE.addEnv(CUSTOM_ENV_NAME, apiUrl, productId);
        EnvManager.INSTANCE.setCurrentEnv(EnvManager.INSTANCE.findByApiUrl(apiUrl));
        activity.finish();
    }

    private String textOf(int id) {
        EditText editText = (EditText) activity.findViewById(id);
        return editText == null || editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Hosts are kept in the form the app appends paths to: with a scheme and a trailing "/".
     */
    private static String asHost(String url) {
        String host = url.contains("://") ? url : "https://" + url;
        return host.endsWith("/") ? host : host + "/";
    }
}
