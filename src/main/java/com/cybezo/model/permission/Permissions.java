package com.cybezo.model.permission;

/**
 * Permissions the server grants on an item, named as in the item's "permissions" array.
 */
public enum Permissions {
    item_view,
    item_preview,
    item_download,
    item_upload,
    item_delete,
    item_share,
    item_restore,
    item_create_comment,
    item_create_collab,
    edit_properties,
    permanent_delete;

    /**
     * Null when names is null. Names the app does not know are left out.
     */
    public static Permissions[] parse(String[] names) {
        if (names == null)
            return null;
        java.util.List<Permissions> list = new java.util.ArrayList<Permissions>(names.length);
        for (String name : names) {
            Permissions permission = find(name);
            if (permission != null)
                list.add(permission);
        }
        return list.toArray(new Permissions[0]);
    }

    public static boolean contains(Permissions[] permissions, Permissions permission) {
        if (permissions == null)
            return false;
        for (Permissions value : permissions) {
            if (value == permission)
                return true;
        }
        return false;
    }

    private static Permissions find(String name) {
        if (name == null)
            return null;
        for (Permissions value : values()) {
            if (value.name().equals(name))
                return value;
        }
        return null;
    }
}
