package com.cybezo.model.item;

import java.io.Serializable;

/**
 * A folder on a path, as much of it as a path needs.
 */
public class TinyFolderItem implements Serializable {
    private static final long serialVersionUID = 3390719468436806166L;
    public long id;
    public String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
