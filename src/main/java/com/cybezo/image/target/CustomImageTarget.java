/*
 * An abstract ImageView target that holds a url, display options and an optional listener. Start,
 * fail and clear events go first to ImageViewTarget, which handles the placeholder and error
 * drawables, and then to the listener. setResource only notifies the listener and never puts the
 * resource into the ImageView itself. The listener gets the url and the view on every event.
 */
package com.cybezo.image.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.listener.ImageLoadingListener;

public abstract class CustomImageTarget<Z> extends ImageViewTarget<Z> {
    private String url;
    private DisplayImageOptions options;
    private ImageLoadingListener<Z> listener;

    /**
     * Passes a null listener, so targets built this way report nothing.
     */
    public CustomImageTarget( ImageView view,String url,DisplayImageOptions options){
        this(view,url,options,null);
    }

    public CustomImageTarget(ImageView view, String url, DisplayImageOptions options, ImageLoadingListener<Z> listener) {
        super(view);
        this.url = url;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null) {
            // view is ViewTarget's protected field, the same object that getView() returns in the
            // other callbacks.
            listener.onLoadingFailed(url, view);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null) {
            listener.onLoadingStarted(getUrl(), getView());
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable failedDrawable) {
        super.onLoadCleared(failedDrawable);
        if (listener != null) {
            // A clear is reported as completion with a null resource, the same way
            // CustomBaseTarget does it.
            listener.onLoadingComplete(getUrl(), getView(), null);
        }
    }

    @Override
    protected void setResource(@Nullable Z resource) {
        if (listener != null) {
            // This is the only place a finished resource reaches the listener, since nothing is
            // drawn here.
            listener.onLoadingComplete(getUrl(), getView(), resource);
        }
    }


    public String getUrl() {
        return url;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    /**
     * Returns the raw type, so callers lose the resource type parameter.
     */
    public ImageLoadingListener getListener() {
        return listener;
    }

}
