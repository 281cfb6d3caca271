package com.cybezo.file.creatfolder.presenter;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.space.SpaceLocation;

import java.io.Serializable;

/**
 * What CreateFolderPresenter creates: the kind of item, where, under which name, and (once the
 * server answered) the created item. It travels between the page that starts the creation and
 * CreateNewFolderActivity inside the intents.
 */
public class CreateParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public CreateType createType = CreateType.newFolder;
    /**
     * The folder or space to create in; null when the user is to pick one (noLocation).
     */
    public SpaceLocation spaceLocation;
    public String name;
    public BaseItem createdItem;
    /**
     * The creation was started without a location.
     */
    public boolean noLocation;

    /**
     * The folder to create in; 0 (the personal space's root) when there is no location.
     */
    public long getFolderId() {
        return spaceLocation != null ? spaceLocation.getFolderId() : 0;
    }
}
