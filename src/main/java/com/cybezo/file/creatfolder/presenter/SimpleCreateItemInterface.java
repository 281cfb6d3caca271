package com.cybezo.file.creatfolder.presenter;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;

/**
 * A CreateItemInterface that ignores every report; subclasses override the ones they need.
 */
public abstract class SimpleCreateItemInterface implements CreateItemInterface {
    @Override
    public void onFolderCreated(FolderItem folderItem, SpaceLocation location) {
    }

    @Override
    public void onFileCreated(FileItem fileItem, SpaceLocation location, CreateType type) {
    }

    @Override
    public void onCreateFailed(Exception e, String name, CreateType type) {
    }
}
