package com.cybezo.net;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.model.config.SettingProvider;

/**
 * Holds the session of the signed-in user: the auth token sent as "Auth-Token". The token is kept
 * in memory and, through SettingProvider, across launches.
 */
public class NetworkManager {

    /**
     * The open-API key this client sends as api_key when a third-party app signs the user in
     * (AuthApi.loginOpenApi). It is not part of this code base; null sends no api_key.
     */
    public static String config;

    private static volatile String authToken;

    /**
     * The token of the current session: the one set last, else the one stored by
     * SettingProvider.setAuthToken; null when signed out.
     */
    public static synchronized String getAuthToken() {
        String token = authToken;
        if (TextUtils.isEmpty(token)) {
            token = SettingProvider.getAuthToken();
            authToken = token;
        }
        return TextUtils.isEmpty(token) ? null : token;
    }

    public static boolean hasAuthToken() {
        return getAuthToken() != null;
    }

    /**
     * Makes the token the one sent from now on. Storing it across launches is
     * SettingProvider.setAuthToken's job; sign-in calls both.
     */
    public static void setAuthToken(String token) {
        authToken = token;
    }

    /**
     * Ends the session on this device: forgets the token in memory and in storage, drops the
     * cookies of the HTTP client and the WebView and the credentials of an opened share link.
     */
    public static void clearSession(Context context) {
        synchronized (NetworkManager.class) {
            SettingProvider.setAuthToken(null, null, 0L);
            authToken = null;
        }
        NetUtils.clearShareLinkCredentials();
        CybezoOkHttpClient.clearCookies(context == null ? null : context.getApplicationContext());
    }
}
