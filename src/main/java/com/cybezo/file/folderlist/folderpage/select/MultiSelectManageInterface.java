package com.cybezo.file.folderlist.folderpage.select;

/**
 * A page hosting item lists (as tabs or children) that share one multi-select mode: the lists
 * find it as their parent fragment and join its selection.
 */
public interface MultiSelectManageInterface<T> {
    MultiSelectPresenter<T> getSelectManager();
}
