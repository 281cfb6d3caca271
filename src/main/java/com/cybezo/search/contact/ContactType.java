/*
 * The three kinds a contact search can include, each with a numeric code and a string value. The
 * two lookups map a value or code back to its kind and return contact for empty, negative or
 * unmatched input.
 */
package com.cybezo.search.contact;

import android.text.TextUtils;

public enum ContactType {
    contact(0, "contact"),
    department(1, "department"),
    group(2, "group");

    public int code;
    public String value;

    ContactType(int code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * The match is exact and case-sensitive, so "Group" falls through to contact.
     */
    public static ContactType value2ContactType(String value) {
        if (TextUtils.isEmpty(value)) {
            return contact;
        }
        for (ContactType type : ContactType.values()) {
            if (TextUtils.equals(type.value, value)) {
                return type;
            }
        }
        return contact;
    }

    public static ContactType code2ContactType(int code) {
        if (code < 0) {
            return contact;
        }
        for (ContactType type : ContactType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return contact;
    }
}
