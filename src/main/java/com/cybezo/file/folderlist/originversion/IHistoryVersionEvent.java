package com.cybezo.file.folderlist.originversion;

import com.cybezo.model.DataTypes;

import java.util.List;

/**
 * A page that asked HistoryVersionEventPresenter for the versions of a file.
 */
public interface IHistoryVersionEvent {
    /**
     * The versions of the file, newest first as the server lists them; hasReadPermission tells
     * whether the user may open them (preview permission on the file).
     */
    void onHistoryVersionsLoaded(List<DataTypes.FileVersion> versions, boolean hasReadPermission);
}
