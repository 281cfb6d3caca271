package com.cybezo.image.listener;

import android.view.View;

/**
 * Load events of one image target. view is null for targets without a view, and resource is null
 * when the load was cleared instead of finished.
 */
public interface ImageLoadingListener<Z> {

    void onLoadingStarted(String url, View view);

    void onLoadingFailed(String url, View view);

    void onLoadingComplete(String url, View view, Z resource);
}
