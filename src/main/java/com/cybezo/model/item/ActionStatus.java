/*
 * Holds who acted on an item, when, and the action kind as a raw string.
 */
package com.cybezo.model.item;

import android.support.annotation.NonNull;

import com.cybezo.model.user.User;

import java.io.Serializable;

public class ActionStatus implements Serializable {
    private static final long serialVersionUID = -3939892891754482004L;
    public String action_type;
    public User action_by;
    public long action_time;

    public enum ActionType {
        updated,
        created,
        deleted
    }

    /**
     * Exact, case-sensitive match on the enum name; a null action_type yields false.
     */
    public boolean isType(@NonNull ActionType type) {
        return type.name().equals(action_type);
    }
}
