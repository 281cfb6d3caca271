package com.cybezo.file.folderselect.folder;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.file.creatfolder.presenter.CreateType;
import com.cybezo.file.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.model.SpaceType;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.space.SpaceLocation;

/**
 * A page of the folder selector: it shows one place (a space or a folder) and tells its host
 * (BaseFolderSelectActivity) where that is and what may be done there.
 */
public interface FolderSelecterPageInterface {
    /**
     * The title of the place.
     */
    String getPageName();

    SpaceType getSpaceType();

    /**
     * What the user may do in the space shown; null when the page goes by its folder's
     * permissions (getPermissions) instead.
     */
    SpacePermission[] getSpacePermissions();

    /**
     * The place shown, which becomes the target when the user confirms.
     */
    SpaceLocation getSpaceLocation();

    /**
     * The permissions on the folder shown; null when the page goes by space permissions.
     */
    Permissions[] getPermissions();

    /**
     * Picks (true) or unpicks the place shown itself. A page whose place cannot be picked as a
     * whole keeps the default, which picks nothing.
     */
    default void selectCurrent(boolean value) {
    }

    default boolean isSearchHidden() {
        return false;
    }

    /**
     * Lets the user create a folder in the place shown. The result comes back to the page's
     * onActivityResult, where the CreateFolderPresenter of its item handling picks it up.
     */
    default void createNewFolder(boolean quietMode) {
        if (this instanceof BasePageInterface) {
            new CreateFolderPresenter((BasePageInterface) this, new SimpleCreateItemInterface() {
            }).startCreate(getSpaceLocation(), CreateType.newFolder);
        }
    }
}
