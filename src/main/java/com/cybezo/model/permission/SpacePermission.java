package com.cybezo.model.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions the server grants on a space (a department's "permissions" list).
 */
public enum SpacePermission {
    create_folder,
    create_file,
    delete_folder;

    /**
     * An empty array for null. Names the app does not know are left out.
     */
    public static SpacePermission[] parse(List<String> names) {
        List<SpacePermission> list = new ArrayList<SpacePermission>();
        if (names != null) {
            for (String name : names) {
                for (SpacePermission value : values()) {
                    if (value.name().equals(name)) {
                        list.add(value);
                        break;
                    }
                }
            }
        }
        return list.toArray(new SpacePermission[0]);
    }

    public static boolean contains(SpacePermission[] permissions, SpacePermission permission) {
        if (permissions == null)
            return false;
        for (SpacePermission value : permissions) {
            if (value == permission)
                return true;
        }
        return false;
    }

    public static boolean contains(List<String> permissions, SpacePermission permission) {
        return permissions != null && permissions.contains(permission.name());
    }
}
