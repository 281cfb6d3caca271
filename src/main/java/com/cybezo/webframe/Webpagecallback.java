package com.cybezo.webframe;

import android.webkit.JavascriptInterface;

import com.cybezo.webframe.callback.OnJsLoadSuccessWithContext;

/**
 * The object a web page reaches as its JavaScript bridge (CommonWebActivity adds it as
 * "garvonix"): the page calls garvonix.onJsLoadSuccess(data) when it is done, and the callback
 * takes it from there, as long as its page is still open.
 */
public class Webpagecallback {
    private final OnJsLoadSuccessWithContext callback;

    public Webpagecallback(OnJsLoadSuccessWithContext callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onJsLoadSuccess(String data) {
        if (callback != null && callback.isContextAlive()) {
            callback.onJsLoadSuccess(data);
        }
    }
}
