package com.cybezo.model.user;

import com.cybezo.model.department.Department;

import java.io.Serializable;

/**
 * One collaborator of a folder: a user, or (is_group) a group or a whole department.
 */
public class Collaber implements Serializable {
    private static final long serialVersionUID = 2722150740306219893L;
    public long collab_id;
    public boolean is_group;
    public Contact user;
    public Group group;
    public Department department;
    /**
     * The invitation has been accepted.
     */
    public boolean accepted;
    /**
     * The entry is, or contains, the signed-in user.
     */
    public boolean current_user;
    /**
     * True when the role was granted on this folder itself, false when it is inherited from a
     * parent folder.
     */
    public boolean direct_role;
    /**
     * The role in force, a CollaberRole name.
     */
    public String final_role;
    /**
     * The enterprise of the group or department.
     */
    public long enterprise_id;
    public boolean same_enterprise_with_owner;

    public boolean isDepartment() {
        return is_group && department != null;
    }

    public boolean isGroup() {
        return is_group && group != null;
    }

    /**
     * The id of the user, group or department this entry stands for.
     */
    public long getUserID() {
        if (isDepartment())
            return department.getId();
        if (isGroup())
            return group.getId();
        return user != null ? user.getId() : 0;
    }

    /**
     * Whether the collaborator belongs to the given enterprise.
     */
    public boolean isInsideCollaber(long enterpriseId) {
        if (is_group)
            return enterprise_id == enterpriseId;
        return user != null && user.getEnterprise_id() == enterpriseId;
    }
}
