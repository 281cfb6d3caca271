package com.cybezo.model.preview;

import java.io.Serializable;

/**
 * The server's preview of one file version in one kind (a PreviewType.Category value): while
 * status is not generated the preview is being made; once generated, download_url gives the
 * preview file and preview_url the page showing it.
 */
public class Representation implements Serializable {
    private static final long serialVersionUID = -1102432522386452590L;
    /**
     * A Repertation_Status name.
     */
    public String status;
    public String kind;
    public String category;
    public String download_url;
    public String preview_url;
    /**
     * When status is generating_failed: the NetworkException.NetExcep name of the cause.
     */
    public String representation_fail_reason;
    /**
     * An image preview is available in the original size too.
     */
    public boolean has_originalsize;
    /**
     * The key of an encrypted (pdf_enc) preview.
     */
    public String password;
    /**
     * Free previews left for design and for management files; 0 when used up.
     */
    public int design_preview_count;
    public int manage_preview_count;

    /**
     * A failed preview of the given kind, for when the server gave no answer.
     */
    public static Representation newFaultRepresentation(String category) {
        Representation representation = new Representation();
        representation.status = Repertation_Status.generating_failed.name();
        representation.kind = category;
        representation.category = category;
        return representation;
    }
}
