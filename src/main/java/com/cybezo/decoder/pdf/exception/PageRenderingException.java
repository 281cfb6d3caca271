package com.cybezo.decoder.pdf.exception;

/**
 * A page of a PDF could not be opened or drawn.
 */
public class PageRenderingException extends Exception {

    public PageRenderingException(int page, Throwable cause) {
        super("cannot render page " + page, cause);
    }
}
