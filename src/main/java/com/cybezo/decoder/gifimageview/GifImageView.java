/*
 * Image view that plays a GIF from a path through Glide. Every load goes into the one target
 * created at construction, so a new load replaces the previous one, and clear() releases that
 * load.
 */
package com.cybezo.decoder.gifimageview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GifImageView extends AppCompatImageView {

    private  GifDrawableImageViewTarget target;

    public GifImageView(Context context) {
        super(context);
        init();
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_INSIDE);
        target = new GifDrawableImageViewTarget(this);
    }

    public void setGif(String gifPath) {
        // Both the memory and disk caches are skipped, so each call decodes the file again.
        Glide.with(getContext())
                .asGif()
                .load(gifPath)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(target);
    }

    public void clear() {
        try {
            // Glide.with rejects a destroyed Activity with an exception, so clearing is skipped in
            // that case; any other exception is printed and ignored.
            if (getContext() instanceof Activity) {
                if (((Activity) getContext()).isDestroyed()) {
                    return;
                }
            }
            Glide.with(getContext()).clear(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
