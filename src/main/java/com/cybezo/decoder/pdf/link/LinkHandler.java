package com.cybezo.decoder.pdf.link;

/**
 * Decides what a tap on a PDF link does.
 */
public interface LinkHandler {

    void handleLinkEvent(LinkTapEvent event);
}
