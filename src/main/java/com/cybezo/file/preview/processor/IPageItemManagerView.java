package com.cybezo.file.preview.processor;

import com.cybezo.model.item.FileItem;

/**
 * The activity that hosts preview pages: it hears whether the file of a page could be shown.
 */
public interface IPageItemManagerView {
    /**
     * The file's preview is shown.
     */
    void onPreviewSuccess(FileItem fileItem);

    /**
     * The file can't be shown at all (it was deleted or may no longer be seen).
     */
    void onFileItemError(FileItem fileItem, Exception e);
}
