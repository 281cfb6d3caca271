package com.cybezo.file.folderlist.callback;

import com.cybezo.model.item.BaseItem;

/**
 * A page that lists files and folders and hears when item operations (create, rename, delete,
 * copy, move, subscribe, offline...) have changed some of them. Calls may come from any thread.
 */
public interface IItemEventUpdate {
    void onItemsAdded(BaseItem... added);

    void onItemsUpdated(BaseItem... updated);

    void onItemsRemoved(BaseItem... removed);
}
