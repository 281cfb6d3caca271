package com.cybezo.file.creatfolder.presenter;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;

/**
 * What CreateFolderPresenter reports about a creation.
 */
public interface CreateItemInterface {
    void onFolderCreated(FolderItem folderItem, SpaceLocation location);

    /**
     * An online document (Yiqixie, co-edit, markdown, flowchart) was created.
     */
    void onFileCreated(FileItem fileItem, SpaceLocation location, CreateType type);

    void onCreateFailed(Exception e, String name, CreateType type);
}
