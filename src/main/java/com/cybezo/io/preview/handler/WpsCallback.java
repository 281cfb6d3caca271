/*
 * Bridges a JavaScript result from a web page to a Java listener, turning the "success" or "fail"
 * strings into the matching callback.
 */
package com.cybezo.io.preview.handler;

import android.webkit.JavascriptInterface;

public class WpsCallback {
    private Listener listener;
    public static final String TAG_NAME = "WpsCallback";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";

    public WpsCallback(Listener listener) {
        this.listener = listener;
    }

    /**
     * Results other than the two constants produce no callback. The message is passed only on
     * failure.
     */
    @JavascriptInterface
    public void onResult(String result, String msg) {
        if (result.equals(SUCCESS)) {
            listener.onSuccess();
        } else if (result.equals(FAIL)) {
            listener.onFail(msg);
        }
    }

    public interface Listener {
        void onSuccess();

        void onFail(String msg);
    }
}
