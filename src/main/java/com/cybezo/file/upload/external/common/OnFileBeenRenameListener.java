package com.cybezo.file.upload.external.common;

import com.cybezo.model.UploadFileBeen;

/**
 * The user edited the name a selected file is to be uploaded under.
 */
public interface OnFileBeenRenameListener {
    /**
     * fileBeen already carries the new name.
     */
    void onFileRenamed(UploadFileBeen fileBeen);
}
