package com.cybezo.decoder.pdf.listener;

/**
 * Receives the targets of tapped PDF links.
 */
public interface OnHandlerLinkListener {

    /**
     * A link to an address outside the document.
     */
    void onLinkUri(String uri);

    /**
     * A link to a page of the document, zero-based.
     */
    void onLinkPage(int page);
}
