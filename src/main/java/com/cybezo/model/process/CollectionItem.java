package com.cybezo.model.process;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

import java.io.Serializable;

/**
 * A file handed in to a collection. created_at is when it was handed in, in seconds.
 */
public class CollectionItem implements Serializable {
    private static final long serialVersionUID = -4580745624598532402L;
    public long id;
    public long created_at;
    public BaseItem item;

    /**
     * The handed-in file is gone: missing, in the trash or deleted.
     */
    public boolean isDeleted() {
        if (item == null || item.in_trash)
            return true;
        return item instanceof FileItem && ((FileItem) item).is_deleted();
    }
}
