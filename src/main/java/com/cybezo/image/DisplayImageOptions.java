package com.cybezo.image;

import android.widget.ImageView;

/**
 * How ImageCacheManager shows an image in its view. Built with {@link #newBuilder()}.
 */
public class DisplayImageOptions {
    private final ImageView.ScaleType scaleType;

    private DisplayImageOptions(Builder builder) {
        this.scaleType = builder.scaleType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Null keeps the view's own scale type.
     */
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public static class Builder {
        private ImageView.ScaleType scaleType;

        public Builder scaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
