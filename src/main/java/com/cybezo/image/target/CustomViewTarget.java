/*
 * A Glide target for any View type that forwards start, fail, ready and clear events to an
 * optional listener, together with the url and the view. The loaded resource is handed only to the
 * listener and is never applied to the view. A clear is reported as onLoadingComplete with a null
 * resource.
 */
package com.cybezo.image.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cybezo.image.listener.ImageLoadingListener;

public class CustomViewTarget<V extends View, Z> extends ViewTarget<V, Z> {
    /**
     * Package-private, unlike the listener, and left null by the view-only constructor.
     */
    String url;
    private ImageLoadingListener<Z> listener;

    public CustomViewTarget(V view, String url, ImageLoadingListener<Z> listener) {
        super(view);
        this.url = url;
        this.listener = listener;
    }

    /**
     * Leaves url and listener null, so every callback skips notification.
     */
    public CustomViewTarget(V view) {
        super(view);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        if (listener != null) {
            listener.onLoadingComplete(url, getView(), resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null) {
            listener.onLoadingFailed(url, getView());
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null) {
            listener.onLoadingStarted(url, getView());
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable failedDrawable) {
        super.onLoadCleared(failedDrawable);
        if (listener != null) {
            listener.onLoadingComplete(url, getView(), null);
        }
    }
}
