package com.cybezo.file.folderselect.page;

import com.cybezo.model.item.FolderItem;

/**
 * Picks a folder the user just created on the Qiyu selector page, once the page has shown it.
 */
public class FolderSelectOnFolderCreatedRunnable implements Runnable {
    private final FolderSelectQiyuFragment page;
    private final FolderItem folderItem;

    public FolderSelectOnFolderCreatedRunnable(FolderSelectQiyuFragment page, FolderItem folderItem) {
        this.page = page;
        this.folderItem = folderItem;
    }

    @Override
    public void run() {
        page.selectItem(folderItem);
    }
}
