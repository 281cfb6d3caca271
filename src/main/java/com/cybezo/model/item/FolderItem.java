package com.cybezo.model.item;

import com.zenverel.annotation.Entity;

/**
 * A folder. What kind of folder it is (department root, collaboration, external collaboration or
 * a plain personal one) decides its icon and menus.
 */
@Entity
public class FolderItem extends BaseItem {
    private static final long serialVersionUID = -4937005163562935049L;
    /**
     * The folder has collaborators.
     */
    public boolean shared;
    /**
     * The folder is shared with, or by, another enterprise.
     */
    public boolean is_external_collab_folder;
    /**
     * The folder's share link, when it has one.
     */
    public String sharedLink;
    /**
     * The user follows changes in the folder.
     */
    public boolean is_tracking;

    /**
     * The root of the user's files (id 0), shown under name.
     */
    public static FolderItem createRoot(String name) {
        FolderItem root = new FolderItem();
        root.id = 0;
        root.name = name;
        return root;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    /**
     * The root folder of a department space.
     */
    public boolean isDepartmentFolder() {
        return department != null;
    }

    public boolean isExternalCollabFolder() {
        return is_external_collab_folder;
    }

    public boolean isCollaberFolder() {
        return shared;
    }

    @Override
    public void update(BaseItem item) {
        super.update(item);
        if (item instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) item;
            this.shared = folderItem.shared;
            this.is_external_collab_folder = folderItem.is_external_collab_folder;
            this.sharedLink = folderItem.sharedLink;
            this.is_tracking = folderItem.is_tracking;
        }
    }
}
