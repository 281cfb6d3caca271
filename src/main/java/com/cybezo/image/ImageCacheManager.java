package com.cybezo.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cybezo.image.request.ImageRequest;

/**
 * Shows remote and bundled images through Glide, which caches them in memory and on disk.
 */
public class ImageCacheManager {
    private static final String ASSET_URI_PREFIX = "file:///android_asset/";
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private ImageCacheManager() {
    }

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads url (http, https, file or content) into view. A null url leaves the view empty.
     */
    public void displayImage(Context context, ImageView view, String url, DisplayImageOptions options) {
        display(context, view, new ImageRequest(url, options));
    }

    /**
     * Loads a file under the app's assets, e.g. "zh-CN/loginlogo.png".
     */
    public void displayAssetImage(Context context, ImageView view, String assetPath, DisplayImageOptions options) {
        display(context, view, new ImageRequest(Uri.parse(ASSET_URI_PREFIX + assetPath), options));
    }

    private void display(Context context, ImageView view, ImageRequest request) {
        RequestOptions requestOptions = new RequestOptions();
        DisplayImageOptions options = request.getOptions();
        ImageView.ScaleType scaleType = options == null ? null : options.getScaleType();
        if (scaleType != null) {
            // The view's scale type and Glide's downsampling agree, so the decoded bitmap is not
            // cropped or stretched a second time.
            view.setScaleType(scaleType);
            switch (scaleType) {
                case CENTER_CROP:
                    requestOptions = RequestOptions.centerCropTransform();
                    break;
                case CENTER_INSIDE:
                    requestOptions = RequestOptions.centerInsideTransform();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    requestOptions = RequestOptions.fitCenterTransform();
                    break;
                default:
                    break;
            }
        }
        Glide.with(context).load(request.getSource()).apply(requestOptions).into(view);
    }
}
