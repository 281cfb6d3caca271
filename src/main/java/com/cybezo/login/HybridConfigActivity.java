package com.cybezo.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.base.HybridUtil;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.HybridConfigResp;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.storage.StorageProvider;

/**
 * Server choice of hybrid builds: the user enters the company's server address (its domain), the
 * enterprise's hybrid config is looked up for it (EnterpriseApi.getHybridConfig), kept
 * (AppDataCache, storage "hybrid_config") and applied to ServiceConfig, and the login page
 * follows. The intent this page was opened with travels on to the login page, so an external
 * launch (a shared file, a link) still reaches its target after signing in.
 */
public class HybridConfigActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The address last used, offered again the next time the server is chosen.
     */
    private static final String KEY_SERVER_ADDRESS = "hybrid_server_address";

    private EditText serverAddressInput;

    /**
     * Opens the server choice as the only page of a fresh task, with the caller's intent (its
     * action, data and extras) passed on.
     */
    public static void launch(Activity activity, Intent intent) {
        Intent target = intent != null ? new Intent(intent) : new Intent();
        // An error shown by the login page must not come back with it after the server changed.
        target.removeExtra("exception");
        target.setClass(activity, HybridConfigActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(target);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_hybrid_config_activity);
        serverAddressInput = (EditText) findViewById(R.id.etServerAddress);
        findViewById(R.id.btnNext).setOnClickListener(this);
        serverAddressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    lookUpServer();
                    return true;
                }
                return false;
            }
        });
        if (savedInstanceState == null) {
            String lastAddress = StorageProvider.get("app_config").getString(KEY_SERVER_ADDRESS);
            if (!TextUtils.isEmpty(lastAddress)) {
                serverAddressInput.setText(lastAddress);
                serverAddressInput.setSelection(lastAddress.length());
            }
        } else {
            // A lookup's answer goes to the page that started it, not to this recreated one: a
            // loading dialog brought back with the page is closed, so the lookup can be started again.
            LoadingBuilder.dismiss(getSupportFragmentManager());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            lookUpServer();
        }
    }

    private void lookUpServer() {
        final String address = normalizeAddress(serverAddressInput.getText().toString());
        if (TextUtils.isEmpty(address)) {
            MessageToast.showResText(this, R.string.hybrid_server_address_hint);
            return;
        }
        // A second tap while the lookup runs starts nothing.
        if (LoadingBuilder.isShown(getSupportFragmentManager())) {
            return;
        }
        SystemHelper.hideSoftInput(serverAddressInput);
        LoadingBuilder.builder().message(getString(R.string.hybrid_server_connecting)).cancelable(false)
                .cancelOnTouchOutside(false).build().show(getSupportFragmentManager());
        NetEngine.request(EnterpriseApi.getHybridConfig(address)).enqueue(new NetCallBack<HybridConfigResp>() {
            @Override
            public void onSuccess(HybridConfigResp response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                LoadingBuilder.dismiss(getSupportFragmentManager());
                HybridConfigResp.HybridConfig config = response != null ? response.enterprise_info : null;
                // Without a host the config cannot address any server.
                if (config == null || TextUtils.isEmpty(config.host_url)) {
                    MessageToast.showResText(HybridConfigActivity.this, R.string.hybrid_server_not_found);
                    return;
                }
                applyServer(address, config);
            }

            @Override
            public void onError(Exception e) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                LoadingBuilder.dismiss(getSupportFragmentManager());
                NetworkException.NetExcep type = ExpectedExceptionHandler.getExceptionType(e);
                // An unknown address is the user's typing, not a broken session: no sign-out.
                if (type == NetworkException.NetExcep.host_not_suitable || type == NetworkException.NetExcep.resource_not_found) {
                    MessageToast.showResText(HybridConfigActivity.this, R.string.hybrid_server_not_found);
                } else {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Keeps the config, points every request at the company's server and goes on to sign in.
     */
    private void applyServer(String address, HybridConfigResp.HybridConfig config) {
        AppDataCache.setHybridConfigSync(config);
        HybridUtil.getInstance().applyConfig(getApplicationContext(), config);
        // The product id travels in a global header, which was built for the previous server.
        NetUtils.updateGlobalHeaders();
        StorageProvider.get("app_config").putString(KEY_SERVER_ADDRESS, address);
        CybezoRedirector.openLoginPage(this, getIntent());
        finish();
    }

    /**
     * The server looks an enterprise up by its domain: a typed URL is cut down to it, e.g.
     * "https://pan.acme.example/" gives "pan.acme.example".
     */
    static String normalizeAddress(String input) {
        if (input == null) {
            return "";
        }
        String address = input.trim();
        int scheme = address.indexOf("://");
        if (scheme >= 0) {
            address = address.substring(scheme + 3);
        }
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        return address.trim();
    }

    @Override
    public String getPageName() {
        return HybridConfigActivity.class.getSimpleName();
    }
}
