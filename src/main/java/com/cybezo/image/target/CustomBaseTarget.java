/*
 * Reports Glide load events for a target that has no view to an optional ImageLoadingListener,
 * always passing the stored url and a null view. The size is fixed when the target is built and
 * given to Glide as soon as it asks. A successful load and a cleared load both reach the listener
 * as onLoadingComplete; a clear passes a null resource.
 */
package com.cybezo.image.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.cybezo.image.listener.ImageLoadingListener;

public class CustomBaseTarget<Z> extends BaseTarget<Z> {
    private String url;
    private int width;
    private int height;
    private ImageLoadingListener<Z> listener;

    public CustomBaseTarget(String url, int width, int height,ImageLoadingListener<Z> listener) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.listener=listener;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        // The listener is optional, and every callback does nothing when it is null.
        if(listener!=null){
            listener.onLoadingComplete(getUrl(),null,resource);
        }
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Answers at once with the constructor's width and height, so the request never waits for
        // a measurement; because cb is never stored, removeCallback has nothing to remove.
        cb.onSizeReady(width, height);
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // The base class runs first, and only then is the listener told about the failure.
        super.onLoadFailed(errorDrawable);
        if(listener!=null){
            listener.onLoadingFailed(getUrl(),null);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeHolder) {
        super.onLoadStarted(placeHolder);
        if(listener!=null){
            listener.onLoadingStarted(getUrl(),null);
        }
    }



    @Override
    public void onLoadCleared(@Nullable Drawable failedDrawable) {
        // The base cleanup runs before the listener hears of the clear.
        super.onLoadCleared(failedDrawable);
        if(listener!=null){
            listener.onLoadingComplete(getUrl(),null,null);
        }
    }
}
