/*
 * Glide target that shows a decoded GIF in an ImageView with a chosen loop count and starts the
 * animation as soon as it is set on the view.
 */
package com.cybezo.decoder.gifimageview;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

class GifDrawableImageViewTarget extends ImageViewTarget<GifDrawable> {

    private int loopCount;

    public GifDrawableImageViewTarget(ImageView view) {
        this(view, 0);
    }

    public GifDrawableImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    public void onResourceReady(GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
        // A count of zero or below means loop forever; a count of 3 plays the animation three
        // times.
        resource.setLoopCount(loopCount <= 0 ? GifDrawable.LOOP_FOREVER : loopCount);
        super.onResourceReady(resource, transition);
    }

    @Override
    protected void setResource(@Nullable GifDrawable resource) {
        // Null resources are ignored, so the view keeps whatever drawable it already has.
        if (resource != null) {
            view.setImageDrawable(resource);
            resource.start();
        }
    }
}
