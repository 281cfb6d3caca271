package com.cybezo.file.folderlist.folderpage;

import com.cybezo.model.item.BaseItem;

/**
 * UI-thread task that redraws each given item, one adapter update per item.
 */
class CollabExternalFolderFragment$13 implements Runnable {
    final CollabExternalFolderFragment fragment;
    final BaseItem[] items;

    CollabExternalFolderFragment$13(CollabExternalFolderFragment fragment,BaseItem[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        for (BaseItem item : items) {
            fragment.adapter.updateItem(item);
        }
    }
}
