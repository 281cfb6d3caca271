package com.cybezo.model.process.review;

import java.io.Serializable;

/**
 * A file with just its current version number.
 */
public class TinyFileItem implements Serializable {
    private static final long serialVersionUID = -2019457740211187406L;
    public long id;
    public int current_version;
}
