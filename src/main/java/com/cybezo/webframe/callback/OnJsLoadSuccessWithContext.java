package com.cybezo.webframe.callback;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * What a web page reports through the JavaScript bridge, bound to the page that shows it. The
 * context is held weakly, so a bridge kept by the WebView does not keep a closed page alive, and
 * a report that arrives after the page has gone is dropped.
 */
public abstract class OnJsLoadSuccessWithContext {
    private final WeakReference<Context> contextRef;

    public OnJsLoadSuccessWithContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * False once the context is collected or, for an activity, finishing or destroyed.
     */
    public boolean isContextAlive() {
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * Called on the WebView's JavaScript thread, not on the UI thread.
     *
     * @param data what the page passed, may be null
     */
    public abstract void onJsLoadSuccess(String data);
}
