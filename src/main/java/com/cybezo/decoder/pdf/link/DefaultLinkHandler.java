/*
 * Routes a tapped link to the listener: a non-empty URI goes to onLinkUri, otherwise a destination
 * page index goes to onLinkPage, and with neither, or with no listener, nothing happens.
 */
package com.cybezo.decoder.pdf.link;

import com.cybezo.decoder.pdf.listener.OnHandlerLinkListener;

public class DefaultLinkHandler implements LinkHandler {

    private static final String TAG = "DefaultLinkHandler";
    private OnHandlerLinkListener listener;

    public DefaultLinkHandler(OnHandlerLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        String uri = event.getLink().getUri();
        Integer page = event.getLink().getDestPageIdx();
        if (uri != null && !uri.isEmpty()) {
            if (listener != null) listener.onLinkUri(uri);
        } else if (page != null) {
            if (listener != null) listener.onLinkPage(page);
        }
    }

}
