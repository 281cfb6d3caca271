/*
 * A FrameLayout that stacks a configured WebView under a loading view and relays the WebView's
 * load events to a single OnPageLoadStateChanged listener. initWebView runs from every constructor
 * and builds both children. It turns on JavaScript, DOM storage and pinch zoom, and turns off
 * saved passwords and form data, database, app cache and file access. The loading view is shown
 * when a load or a page starts, and hidden when the page finishes or progress reaches 85.
 * destroyWebView nulls the webView field, so the methods here that use webView without a null
 * check must not be called after it.
 */
package com.cybezo.webframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cybezo.R;
import com.cybezo.common.logger.Logger;
import com.cybezo.webframe.callback.OnPageLoadStateChanged;

import java.util.HashMap;

/**
 * 功能描述:外链网页
 */

public class WebPage extends FrameLayout {

    /**
     * Null after destroyWebView; only addJsInterface and goBackIfPossible check for that.
     */
    WebView webView;
    /**
     * Holds one listener only: a later setOnPageLoadStateChanged replaces the earlier one, and
     * every relay below skips it when it is null.
     */
    OnPageLoadStateChanged pageLoadStateListener;
    private View loadingView;

    public void setOnPageLoadStateChanged(OnPageLoadStateChanged pageLoadStateChanged) {
        pageLoadStateListener = pageLoadStateChanged;
    }

    public WebPage(Context context) {
        this(context, null);
    }

    public WebPage(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WebPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        Context context = getContext();
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        // 开启DOM storage
        webSettings.setDomStorageEnabled(true);
        // Together these honour the page's viewport meta tag and start zoomed out to fit the
        // content width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSavePassword(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setSaveFormData(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the WebView, so in this FrameLayout it is drawn above the page until it is
        // hidden.
        loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        loadingView.bringToFront();
        addView(loadingView);

        webView.setWebViewClient(new WebViewClient() {

            // Runs for every navigation, including followed links, so the loading view comes back
            // for each new page.
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                showLoading();
                if (pageLoadStateListener != null) {
                    pageLoadStateListener.onPageStarted();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView vie, WebResourceRequest request) {
                // Turns on automatic image loading for the navigating view, then keeps the default
                // decision, which lets the WebView load the URL itself.
                WebSettings settings = vie.getSettings();
                settings.setLoadsImagesAutomatically(true);
                return super.shouldOverrideUrlLoading(vie, request);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideLoading();
                // The title passed to the listener is read from the WebView that just finished.
                WebPage.this.webView.setVisibility(View.VISIBLE);
                if (pageLoadStateListener != null) {
                    pageLoadStateListener.onPageFinished(webView.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // This overload is reported for any failed resource request, not only the main
                // frame, so the listener can receive errors for a page that still loads.
                if (pageLoadStateListener != null) {
                    pageLoadStateListener.onPageError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Logs after the default handling, which cancels the load that had the SSL error.
                super.onReceivedSslError(view, handler, error);
                Log.e("WevPage", "onReceivedSslError:" + error.toString());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are dropped, so the listener only ever receives non-empty ones.
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                if (pageLoadStateListener != null) {
                    pageLoadStateListener.onReceivedTitle(title);
                }
            }


            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 85 percent the page counts as usable, so the loading view is hidden before
                // onPageFinished arrives.
                if (newProgress >= 85) {
                    hideLoading();
                }
                if (pageLoadStateListener != null) {
                    pageLoadStateListener.onProgressChanged(newProgress);
                }
            }
        });

        // remove google default java script handler
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(String name, Object ojb) {
        if (webView != null) {
            webView.addJavascriptInterface(ojb, name);
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void loadUrl(final String url, HashMap<String, String> extraHeaders) {
        // The loading view is shown before the request, since onPageStarted only arrives once
        // loading has actually begun.
        showLoading();
        webView.loadUrl(url, extraHeaders);
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void destroyWebView() {
        // Stops loading, drops pending handler messages and unhooks both clients before destroy,
        // so no later callback reaches this WebPage or its listener.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.stopLoading();
        if (webView.getHandler() != null) {
            webView.getHandler().removeCallbacksAndMessages(null);
        }
        webView.removeAllViews();
        // The WebView is removed from its parent before destroy, because a WebView is meant to be
        // destroyed only after it has left the view hierarchy.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.setTag(null);
        webView.clearHistory();
        webView.destroy();
        webView = null;
    }

    public boolean hasNoUrl() {
        // True until a load has started, because getUrl returns null before then.
        return webView.getUrl() == null;
    }

    public boolean goBackIfPossible() {
        // Safe to call after destroyWebView: it then returns false and the caller handles back
        // itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }


    public void showLoading() {
        // Logs and changes visibility only on an actual change, so repeated calls from loadUrl and
        // onPageStarted log once per show.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            Logger.log((Object) "WebPage:showLoading");
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space; repeated calls do
        // nothing.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }


}
