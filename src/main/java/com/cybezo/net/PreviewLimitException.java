package com.cybezo.net;

import com.cybezo.model.preview.Representation;

/**
 * preview_exceeds_limit, carrying the representation answer so the page can tell which limit was
 * reached (its design and document preview counts).
 */
public class PreviewLimitException extends NetworkException {
    public final Representation representation;

    public PreviewLimitException(Representation representation) {
        super(NetExcep.preview_exceeds_limit);
        this.representation = representation;
    }
}
