package com.cybezo.decoder.listener;

import android.net.Uri;
import android.view.View;

/**
 * Touches on a preview page, handed to the page's host.
 */
public interface OnTouchPageListener {

    /**
     * The page was touched; view is the page's content view.
     */
    void onTouchPage(View view);

    /**
     * A long press on the page. title is the previewed file's title and uri the content shown. The
     * default ignores it, for hosts that only care about touches.
     */
    default void onPageLongClick(View view, String title, Uri uri) {
    }
}
