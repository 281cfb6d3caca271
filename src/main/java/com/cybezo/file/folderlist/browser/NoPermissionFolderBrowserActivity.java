package com.cybezo.file.folderlist.browser;

import com.cybezo.model.space.SpaceLocation;

/**
 * Shows, on its own, a folder the user may not open ("spaceLocation", a folder): its first page
 * is NoPermissionFolderFragment, which tells why and, for a folder met in a review
 * ("review_id"), still offers what the review allows. A location that is not a folder is opened as
 * usual.
 */
public class NoPermissionFolderBrowserActivity extends SimpleFolderBrowserActivity {

    @Override
    protected void openFirstPage(SpaceLocation location) {
        if (!location.isInFolder()) {
            super.openFirstPage(location);
            return;
        }
        fileRouter().gotoNoPermissionFolder(getStackManager(), location.folderItem, getIntent().getLongExtra("review_id", -1));
    }
}
