package com.cybezo.webframe.callback;

/**
 * Load state of a {@link com.cybezo.webframe.WebPage}, reported on the UI thread.
 */
public interface OnPageLoadStateChanged {

    void onPageStarted();

    /**
     * @param title the page's title, possibly still empty
     */
    void onPageFinished(String title);

    /**
     * The page or one of its resources failed to load.
     */
    void onPageError();

    /**
     * Never called with an empty title.
     */
    void onReceivedTitle(String title);

    /**
     * @param progress 0 to 100
     */
    void onProgressChanged(int progress);
}
