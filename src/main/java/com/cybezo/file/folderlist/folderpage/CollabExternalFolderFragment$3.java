package com.cybezo.file.folderlist.folderpage;

import com.cybezo.base.framework.EmptyableListDelegationAdapter;

import java.io.Serializable;

/**
 * Adapter used while the search row is shown. A list holding only that row counts as empty, so the
 * blank page can appear.
 */
class CollabExternalFolderFragment$3 extends EmptyableListDelegationAdapter<Serializable> {
    final CollabExternalFolderFragment fragment;

    CollabExternalFolderFragment$3(CollabExternalFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEmpty() {
        // with the search row shown, a list holding only that row counts as empty
        return fragment.isSearchHidden() ? super.isEmpty() : getItems().size() <= 1;
    }
}
