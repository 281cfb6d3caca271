package com.cybezo.model.coredata;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.NewOfflineItem;

import java.util.List;

/**
 * The files kept offline on the device, one row per file.
 */
public class NewOfflineItemService extends CoreDataBaseService<NewOfflineItem> {
    private static NewOfflineItemService instance;

    protected NewOfflineItemService() {
    }

    public synchronized static NewOfflineItemService instance() {
        if (instance == null) {
            instance = new NewOfflineItemService();
        }
        return instance;
    }

    public NewOfflineItem queryByFileId(long fileId) {
        return coreDao().queryByKey(fileId);
    }

    public boolean isItemOffline(long fileId) {
        return queryByFileId(fileId) != null;
    }

    /**
     * True when any of the files is kept offline. Folders are never kept offline.
     */
    public boolean isItemOffline(List<? extends BaseItem> items) {
        if (items == null)
            return false;
        for (BaseItem item : items) {
            if (item != null && !item.isFolder() && isItemOffline(item.id))
                return true;
        }
        return false;
    }
}
