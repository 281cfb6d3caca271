/*
 * Shows a GifDrawable in an ImageView and starts it playing, with a loop count chosen at
 * construction.
 */
package com.cybezo.image.target;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class GifDrawableImageViewTarget extends ImageViewTarget<GifDrawable> {
    private int loopCount;

    public GifDrawableImageViewTarget(ImageView view) {
        // A loop count of 0 means loop forever.
        this(view, 0);
    }

    public GifDrawableImageViewTarget(ImageView view,int loopCount) {
        super(view);
        this.loopCount=loopCount;
    }

    @Override
    public void onResourceReady(GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
        // Any value of 0 or below becomes LOOP_FOREVER, so 3 plays three loops and -1 loops
        // forever. It is set before super, which leads to setResource starting playback.
        resource.setLoopCount(loopCount<=0?GifDrawable.LOOP_FOREVER:loopCount);
        super.onResourceReady(resource, transition);
    }

    @Override
    protected void setResource(@Nullable GifDrawable resource) {
        // A null resource is skipped, so nothing is set or started.
        if(resource != null) {
            view.setImageDrawable(resource);
            resource.start();
        }
    }
}
