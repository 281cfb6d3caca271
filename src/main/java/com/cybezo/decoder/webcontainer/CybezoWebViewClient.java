/*
 * Reveals the WebView once a page finishes loading and then notifies the optional
 * PageLoadListener, so a caller can react to each completed load.
 */
package com.cybezo.decoder.webcontainer;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CybezoWebViewClient extends WebViewClient {

    private PageLoadListener listener;

    public CybezoWebViewClient(PageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLoaded();
        }
    }

    interface PageLoadListener {
        void onLoaded();
    }
}
