/*
 * A CustomImageTarget with no listener that also keeps the ImageRequest it serves, so callers can
 * read it back.
 */
package com.cybezo.image.target;

import android.widget.ImageView;

import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.request.ImageRequest;

public abstract class ImageRequestTarget<Z> extends CustomImageTarget<Z> {
    private ImageRequest request;

    public ImageRequestTarget(ImageView view, String url, DisplayImageOptions options,ImageRequest request) {
        // The three-argument constructor leaves the listener null.
        super(view, url, options);
        this.request = request;
    }

    public ImageRequest getImageRequest() {
        return request;
    }
}
