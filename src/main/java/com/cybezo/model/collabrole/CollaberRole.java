/*
 * Enumerates collaborator roles, each with a numeric code and a string, and resolves a role from a
 * constant name, a code or a string, falling back to unknow (code -1) when nothing matches.
 */
package com.cybezo.model.collabrole;

import android.text.TextUtils;

public enum CollaberRole {
    owner(0, "owner"), coowner(1, "coowner"), editor(2, "editor"), viewer(3, "viewer"), previewer(4, "previewer"), uploader(5, "uploader"),
    previewer_uploader(6, "previewer_uploader"), viewer_uploader(7, "viewer_uploader"),unknow(-1, "unknow");
    private String value;
    private int code;

    CollaberRole(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }


    /**
     * Exact, case-sensitive match on the constant name; null or "Owner" gives unknow.
     */
    public static CollaberRole create(String role_string) {
        CollaberRole[] roles = values();
        for (CollaberRole role : roles) {
            if (role.name().equals(role_string)) {
                return role;
            }
        }
        return unknow;
    }

    /**
     * Overloads Enum.valueOf to look up by code; for example 2 gives editor and 9 gives unknow.
     */
    public static CollaberRole valueOf(int code) {
        for (CollaberRole role : CollaberRole.values()) {
            if (role.getCode()==code) {
                return role;
            }
        }
        return unknow;
    }

    /**
     * Matches on the stored string rather than the name; null or empty returns unknow before any
     * scan.
     */
    public static CollaberRole string2Role(String role) {
        if (TextUtils.isEmpty(role)) {
            return unknow;
        }
        CollaberRole[] roles = values();
        for (CollaberRole c_role : roles) {
            if (TextUtils.equals(c_role.value, role)) {
                return c_role;
            }
        }
        return unknow;
    }

    public static String value(CollaberRole role) {
       return role.name();
    }
}
