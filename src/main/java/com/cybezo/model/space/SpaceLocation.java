/*
 * Describes a position: a space, optionally narrowed to a folder inside it, with predicates over
 * the kind of space and an identity comparison. Folder id and department id read as 0 when absent,
 * and equals relies on those zero defaults plus the space type string.
 */
package com.cybezo.model.space;

import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FolderItem;

import java.io.Serializable;

public class SpaceLocation implements Serializable {

    public long timesamp;
    public FolderItem folderItem;
    public SpaceType spaceType;

    public boolean isDepartmentSpace() {
        // Counts as a department space only at the department root; once a folder is set, this is
        // false.
        return spaceType != null && spaceType.department != null && folderItem == null;
    }

    public boolean isInFolder() {
        return folderItem != null;
    }

    public boolean isPersionalSpace() {
        return spaceType != null && spaceType.type.equals(SpaceType.Type.personal_space.name());
    }

    public boolean isExternalSpace() {
        return spaceType != null && spaceType.type.equals(SpaceType.Type.external_space.name());
    }

    public boolean isCollabSpace() {
        return spaceType != null && spaceType.type.equals(SpaceType.Type.collab_space.name());
    }

    public long getFolderId() {
        return folderItem != null ? folderItem.id : 0;
    }

    public String getFileName() {
        return folderItem != null ? folderItem.name : "";
    }

    public long getDepartmentId() {
        return spaceType != null && spaceType.department != null ? spaceType.department.getId() : 0;
    }

    public SpaceLocation(Department department) {
        spaceType = new SpaceType(department);
    }

    public SpaceLocation(FolderItem folderItem) {
        this.folderItem = folderItem;
        // The space is taken from the folder, so folderItem must be non-null here.
        this.spaceType = this.folderItem.full_space;
    }

    public SpaceLocation(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public Department getDepartment() {
        return spaceType != null ? spaceType.department : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpaceLocation)) {
            return false;
        }
        SpaceLocation ohterObj = (SpaceLocation) o;
        // Type strings are compared when both sides have a space type; otherwise the reference
        // check still lets two locations that both have no space type match.
        return ohterObj.getFolderId() == getFolderId() && ohterObj.getDepartmentId() == getDepartmentId()
                && ((spaceType != null && ohterObj.spaceType != null && spaceType.type.equals(ohterObj.spaceType.type)) || spaceType == ohterObj.spaceType);
    }

    public boolean isControl(){
        if(folderItem == null){
            return false;
        } else if(folderItem.is_encrypted &&
                folderItem.parent_folder_id == 0){
            return true;
        } else {
            return false;
        }
    }
}
