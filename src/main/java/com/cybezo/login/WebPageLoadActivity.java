package com.cybezo.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.R;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.common.logger.Logger;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.service.msg.MsgService;
import com.cybezo.storage.StorageProvider;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The server's web sign-in page ({debugHost}sso/api/mobile_login) in a WebView. Once the user has
 * signed in there, the server redirects to .../mobile_login_done?auth_token=..&refresh_token=..
 * &expires_at=..; that redirect is caught instead of loaded, the session is taken over as after
 * the native login (token, account info, enterprise settings, unread count) and the page returns
 * RESULT_OK with the account under "user". Back leaves with RESULT_CANCELED.
 * <p>
 * The caller's request code comes as "request_code": 10001 sign in, 10002 sign up (the caller
 * then shows the invite page), 10003 / 10004 sign in again for the account in "user".
 */
public class WebPageLoadActivity extends BaseActionBarActivity {
    public static final int REQUEST_LOGIN = 10001;
    public static final int REQUEST_REGISTER = 10002;

    /**
     * Last path segment of the redirect that carries the new session.
     */
    private static final String LOGIN_DONE_SEGMENT = "mobile_login_done";

    private WebView webView;
    private View loadingView;
    private int requestCode;
    /**
     * Set while the session of a caught redirect is taken over; the redirect is seen by more than
     * one WebViewClient callback.
     */
    private boolean signingIn;
    private Disposable signInTask;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra("request_code", REQUEST_LOGIN);

        FrameLayout container = new FrameLayout(this);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setAllowFileAccess(false);
        webView.setWebViewClient(new LoginWebViewClient());
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading, container, false);
        container.addView(loadingView);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadLoginPage();
    }

    private void loadLoginPage() {
        loadingView.setVisibility(View.VISIBLE);
        webView.loadUrl(ServiceConfig.getMobileLoginUrl());
    }

    @Override
    public boolean initActionContent() {
        ActionBarHelperNew.setupActionBar(this, getString(requestCode == REQUEST_REGISTER ? R.string.register : R.string.login), true);
        return true;
    }

    /**
     * True when url is the sign-in redirect, which is then handled here and must not load.
     */
    boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!LOGIN_DONE_SEGMENT.equals(uri.getLastPathSegment())) {
            return false;
        }
        if (!signingIn) {
            String token = uri.getQueryParameter("auth_token");
            if (TextUtils.isEmpty(token)) {
                // A finished sign-in without a session cannot be used; the user starts again.
                Logger.log((Object) ("web login ended without a token: " + url));
                loadLoginPage();
            } else {
                signIn(token, uri.getQueryParameter("refresh_token"), parseLong(uri.getQueryParameter("expires_at")));
            }
        }
        return true;
    }

    private void signIn(String token, String refreshToken, long expiresAt) {
        signingIn = true;
        loadingView.setVisibility(View.GONE);
        LoadingBuilder.builder().message(getString(R.string.logining)).cancelable(false)
                .cancelOnTouchOutside(false).build().show(getSupportFragmentManager());
        // The token must be in place before the account requests, which are sent with it.
        NetworkManager.setAuthToken(token);
        SettingProvider.setAuthToken(token, refreshToken, expiresAt);
        signInTask = Observable.fromCallable(new Callable<UserInfo>() {
            @Override
            public UserInfo call() throws Exception {
                UserInfo user = NetEngine.request(UserApi.getAccountInfo()).fetchSync();
                AppDataCache.setUserInfo(user);
                DataTypes.EnterpriseSettingsBundle settings = NetEngine.request(EnterpriseApi.getEnterpriseSettings()).fetchSync();
                AppDataCache.setEnterpriseSettings(settings);
                MsgService msgService = (MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation();
                if (msgService != null) {
                    msgService.updateUnreadCount(user.getUnread_message_count());
                }
                StorageProvider.get("app_config").putString("login", user.isLoginByPhone() ? user.getPhone() : user.getEmail());
                return user;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo user) {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                Intent data = new Intent();
                data.putExtra("request_code", requestCode);
                data.putExtra("user", user);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                // A half taken-over session is not kept; the user can sign in again here.
                NetworkManager.clearSession(WebPageLoadActivity.this);
                signingIn = false;
                handleException(e);
                loadLoginPage();
            }
        });
    }

    private static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public void onBackPressed() {
        if (signingIn) {
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (signInTask != null) {
            signInTask.dispose();
        }
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public String getPageName() {
        return WebPageLoadActivity.class.getSimpleName();
    }

    private class LoginWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Server redirects do not always pass shouldOverrideUrlLoading.
            if (handleUrl(url)) {
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
