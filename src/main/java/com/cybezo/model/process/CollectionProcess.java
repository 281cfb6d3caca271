package com.cybezo.model.process;

import com.cybezo.model.item.BaseItem;

/**
 * A file collection: participants upload files into the process's folder (item).
 */
public class CollectionProcess extends Process {
    private static final long serialVersionUID = 8218957219815542318L;

    public CollectionProcess() {
    }

    /**
     * A collection yet to be set up, into the given folder.
     */
    public CollectionProcess(BaseItem item) {
        this.item = item;
        this.is_valid = true;
    }
}
