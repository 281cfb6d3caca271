package com.cybezo.base.widget.addmember;

import java.io.Serializable;

/**
 * How a member picker behaves; travels to its pages as the argument "contact_select_params".
 */
public class ContactSelectParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Several members may be picked; otherwise picking one replaces the one picked before.
     */
    public boolean allowMultiple = true;
    /**
     * Only colleagues may be picked, no departments or groups.
     */
    public boolean onlyColleague = false;
    /**
     * The department tree is offered (the enterprise lets the user see departments).
     */
    public boolean departmentVisible = true;
    /**
     * Inactive users are left out of the lists.
     */
    public boolean filterInactive = false;
    /**
     * The signed-in user is left out of the lists.
     */
    public boolean filterMe = false;
    /**
     * The picker adds collaborators to a collaboration folder (group members are listed as the
     * folder's collaboration sees them).
     */
    public boolean fromCollab = false;
}
