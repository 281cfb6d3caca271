/*
 * Holds one shared OkHttp client and wraps it with static helpers for blocking GET and POST calls,
 * cookie exchange with the Android WebView, and header injection. An interceptor reads the header
 * sets registered through addGlobalHeaders on every request. Calls in flight are kept in
 * runningCalls keyed by URL so they can be cancelled or queried. The client is built lazily and
 * uses the same cookie jar that the cookie helpers read and clear.
 */
package com.cybezo.net;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cybezo.net.cookie.CybezoCookieJar;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CybezoOkHttpClient {

    private static final String TAG = "CybezoOkHttpClient";

    /**
     * Timeout for a socket connect in milliseconds
     */
    private static final int connectTimeoutMs = 20000;

    /**
     * Timeout for socket I/O in milliseconds
     */
    private static final int readTimeoutMs = 30000;
    private static final int writeTimeoutMs = 30000;

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream; charset=utf-8");

    /**
     * Shared with the interceptor; every access locks the list itself, so sets can be registered
     * while requests run.
     */
    static ArrayList<DynamicHeaders> globalHeaders = new ArrayList<>();
    /**
     * Keyed by URL, so two concurrent calls to one URL share a key and the later put replaces the
     * earlier entry; cancelCall then reaches only the later call.
     */
    protected static HashMap<String, okhttp3.Call> runningCalls = new HashMap<>();

    private static final CybezoCookieJar cookieJar = new CybezoCookieJar();

    public static void addGlobalHeaders(DynamicHeaders headers) {
        synchronized (globalHeaders) {
            // DynamicHeaders does not override equals, so duplicates are detected by identity:
            // registering the same instance twice has no effect.
            if (!globalHeaders.contains(headers))
                globalHeaders.add(headers);
        }
    }

    public static boolean removeGlobalHeaders(DynamicHeaders headers) {
        synchronized (globalHeaders) {
            if (globalHeaders.contains(headers))
                return globalHeaders.remove(headers);
            return false;
        }
    }

    /**
     * retryOnConnectionFailure is false for the default client, so a failed connection reaches the
     * caller instead of being retried by OkHttp.
     */
    private static OkHttpClient.Builder newClientBuilder(boolean retryOnConnectionFailure) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder
                .cookieJar(cookieJar)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS);
        return builder;
    }

    public static void initCookies(Context context) {
        cookieJar.init(context);
    }

    public static OkHttpClient getClient() {
        return OkHttpClientBuilder.defaultClient;
    }

    /**
     * Cancels the stored call if it is still live and always drops its entry, so isCallExecuted
     * for the tag then returns false.
     */
    public static void cancelCall(String tag) {
        synchronized (runningCalls) {
            okhttp3.Call call = runningCalls.get(tag);
            if (null != call && !call.isCanceled()) call.cancel();
            runningCalls.remove(tag);
        }
    }

    public static boolean isCallExecuted(String tag) {
        synchronized (runningCalls) {
            okhttp3.Call call = runningCalls.get(tag);
            return null != call && call.isExecuted();
        }
    }

    public static okhttp3.Response get3(String url, Header mustHeader, Header... headers) throws IOException {
        return get2(url, true, mustHeader, headers);
    }

    /**
     * Executes synchronously on the calling thread. With autoRemove false, the entry stays in
     * runningCalls after the response returns and only cancelCall(url) removes it; get3 passes
     * true.
     */
    public static okhttp3.Response get2(String url, boolean autoRemove, Header mustHeader, Header... headers) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(url).url(url)
                .get();
        if (null != mustHeader)
            builder.addHeader(mustHeader.getName(), mustHeader.getValue());
        addHeaders(builder, headers);
        okhttp3.Call call = CybezoOkHttpClient.getClient().newCall(builder.build());
        synchronized (runningCalls) {
            runningCalls.put(url, call);
        }
        // If execute throws, the method exits before the removal below and the entry remains in
        // runningCalls.
        okhttp3.Response response = call.execute();
        if (autoRemove) {
            synchronized (runningCalls) {
                runningCalls.remove(url);
            }
        }
        return response;
    }

    public static okhttp3.Response post2(String url, okhttp3.RequestBody body, Header mustHeader, Header... headers) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(url).url(url)
                .post(body);
        if (null != mustHeader)
            builder.addHeader(mustHeader.getName(), mustHeader.getValue());
        addHeaders(builder, headers);
        okhttp3.Call call = CybezoOkHttpClient.getClient().newCall(builder.build());
        synchronized (runningCalls) {
            runningCalls.put(url, call);
        }
        // Unlike get2, the entry is always removed after a normal return; an exception from
        // execute leaves it in place.
        okhttp3.Response response = call.execute();
        synchronized (runningCalls) {
            runningCalls.remove(url);
        }
        return response;
    }

    /**
     * Skips null headers and those with an empty name or value. These are set before the
     * interceptor runs, and its builder.header call replaces any of them that share a name with a
     * registered header.
     */
    private static void addHeaders(okhttp3.Request.Builder builder, Header... headers) {
        if (builder != null && headers != null && headers.length > 0) {
            for (Header header : headers) {
                if (header != null && header.isValid()) {
                    builder.addHeader(header.getName(), header.getValue());
                }
            }
        }
    }

    /**
     * Copies the jar's cookies for the URL into the WebView cookie store, each in its Set-Cookie
     * string form, then persists the store: flush on Lollipop and later, CookieSyncManager on
     * older releases.
     */
    public static void syncCookiesToWebView(Context context, String url) {
        //load cookie file to webview
        List<Cookie> cookies = getClient().cookieJar().loadForRequest(HttpUrl.parse(url));
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(url, cookie.toString());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Pulls the WebView's cookies for the URL back into the OkHttp jar, and returns early when the
     * WebView has none.
     */
    public static void saveCookiesFromWebView(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // Each cookie in the WebView cookie string for the URL is parsed, rebuilt from its name,
        // value, domain, expiry and path only, and stored in the jar.
        String webViewCookies = CookieManager.getInstance().getCookie(url);
        if (webViewCookies == null) return;
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (String cookieString : webViewCookies.split(";")) {
            Cookie webViewCookie = Cookie.parse(httpUrl, cookieString.trim());
            if (webViewCookie == null) continue;
            Cookie.Builder builder = new Cookie.Builder().name(webViewCookie.name()).value(webViewCookie.value())
                    .domain(webViewCookie.domain())
                    .expiresAt(webViewCookie.expiresAt())
                    .path(webViewCookie.path());
            cookies.add(builder.build());
        }
        getClient().cookieJar().saveFromResponse(httpUrl, cookies);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void clearAllCookies() {
        clearCookies(null);
    }

    /**
     * Empties the jar first, then both session and persistent WebView cookies; the null callbacks
     * mean no completion notice is received.
     */
    public static void clearCookies(Context appContext) {
        cookieJar.clear(appContext);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.createInstance(appContext);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Holder class: defaultClient is built when getClient first touches it, by which time the
     * outer class's static headerInterceptor field is already set.
     */
    private static class OkHttpClientBuilder {
        private static OkHttpClient defaultClient = newClientBuilder(false).proxySelector(ProxySelector.getDefault())
                .addInterceptor(headerInterceptor)
                .build();
    }

    // Adds the registered dynamic headers to each request; headers of a set are skipped for excluded paths unless marked dynamic
    private static final Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Matching uses the encoded path and a substring test, e.g. an excluded "/login" also
            // matches "/api/login/check".
            String path = request.url().encodedPath();
            Request.Builder builder = request.newBuilder();
            ArrayList<DynamicHeaders> headerSets;
            synchronized (globalHeaders) {
                // Iterating a snapshot keeps the lock short and keeps a set registered mid-request
                // from disturbing the loop.
                headerSets = new ArrayList<>(globalHeaders);
            }
            for (DynamicHeaders dynamicHeaders : headerSets) {
                if (dynamicHeaders != null) {
                    boolean add = true;
                    for (String excludedPath : dynamicHeaders.excludedPaths) {
                        if (path.contains(excludedPath)) {
                            add = false;
                            break;
                        }
                    }
                    for (Header header : dynamicHeaders.headers) {
                        if ((add || header.isDynamic()) && header.isValid()) {
                            // header() replaces any value with that name, so when two sets define
                            // one name, the set registered later wins.
                            builder.header(header.getName(), header.getValue());
                        }
                    }
                }
            }
            // Asks for the connection to be closed after each response, so connections are not
            // reused across requests.
            builder.addHeader("Connection", "close");
            return chain.proceed(builder.build());
        }
    };
}
