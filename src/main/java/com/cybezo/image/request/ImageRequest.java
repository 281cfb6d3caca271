package com.cybezo.image.request;

import com.cybezo.image.DisplayImageOptions;

/**
 * One image to show: what to load (a url string or a Uri) and how to show it.
 */
public class ImageRequest {
    private final Object source;
    private final DisplayImageOptions options;

    public ImageRequest(Object source, DisplayImageOptions options) {
        this.source = source;
        this.options = options;
    }

    public Object getSource() {
        return source;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }
}
