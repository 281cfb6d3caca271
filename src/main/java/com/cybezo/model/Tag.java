package com.cybezo.model;

import java.io.Serializable;

/**
 * A tag on a file or folder. In search results highlighted marks the tags that matched.
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 7345301296372862127L;
    public long id;
    public String name;
    public boolean highlighted;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
