/*
 * Lets a screen hand over its pending upload files and upload them either to a space location or
 * into a folder item.
 */
package com.cybezo.file.upload.external;

import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.space.SpaceLocation;

import java.util.List;

public interface ExternalUploadManager {
    List<UploadFileBeen> getUploadFiles();

    void uploadToLocation(SpaceLocation spaceLocation);

    void uploadToFolder(FileItem fileItem);
}
