package com.cybezo.file.folderlist.folderpage.folderdetail;

import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.model.user.Collaber;

import java.io.Serializable;

/**
 * The rows of a folder's collaborator list: search, add-member and title rows besides the
 * collaborators. It counts as empty (the empty page shows) while it holds no collaborator.
 */
public class FolderCollaberAdapter extends EmptyableListDelegationAdapter<Serializable> {

    @Override
    public boolean isEmpty() {
        for (Serializable item : getItems()) {
            if (item instanceof Collaber) {
                return false;
            }
        }
        return true;
    }
}
