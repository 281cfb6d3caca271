package com.cybezo.file.upload.listener;

import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.space.SpaceLocation;

import java.util.ArrayList;

/**
 * What FileUploadPresenter hands back from the pickers it opened.
 */
public interface FileUploadHandleInterface {
    /**
     * Files or pictures picked from the phone's storage or gallery.
     */
    void onFilesPicked(ArrayList<UploadFileBeen> files);

    /**
     * Files picked from the cloud drive (FileSelectActivity).
     */
    void onFileItemsSelected(ArrayList<FileItem> fileItems);

    /**
     * A photo was taken with the camera; path is where it was saved.
     */
    void onPhotoTaken(String path);

    /**
     * A target folder was picked (FolderSelectActivity).
     */
    void onFolderSelected(SpaceLocation spaceLocation);
}
