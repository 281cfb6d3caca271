/*
 * Gives all four picker callbacks empty bodies and keeps the page it was built with, so a subclass
 * overrides just the results it handles and reaches its page through the protected field.
 */
package com.cybezo.file.upload.listener;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.space.SpaceLocation;

import java.util.ArrayList;

/**
 * A FileUploadHandleInterface for a page that ignores the picker results it doesn't override.
 */
public class SimpleFileUploadHandleInterface implements FileUploadHandleInterface {
    protected final BasePageInterface page;

    /**
     * The page is stored as given; a null page is not rejected here.
     */
    public SimpleFileUploadHandleInterface(BasePageInterface page) {
        this.page = page;
    }

    @Override
    public void onFilesPicked(ArrayList<UploadFileBeen> files) {
    }

    @Override
    public void onFileItemsSelected(ArrayList<FileItem> fileItems) {
    }

    @Override
    public void onPhotoTaken(String path) {
    }

    @Override
    public void onFolderSelected(SpaceLocation spaceLocation) {
    }
}
