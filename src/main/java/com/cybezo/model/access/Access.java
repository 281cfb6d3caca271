/*
 * Maps access levels to and from their string forms; the open constant carries the string
 * "public", and getValueOf matches strings case-insensitively, returning unknow for anything it
 * does not match.
 */
package com.cybezo.model.access;

public enum Access {
    unknow("unknow"),
    open("public"),
    company("company"),
    open_share("open_share"),
    collaborators("collaborators");

    public String getValue() {
        return value;
    }

    private String value;

    Access(String value) {
        this.value = value;
    }


    /**
     * Value must be non-null; for example "Company" gives company.
     */
    public static Access getValueOf(String value) {
        if (value.equalsIgnoreCase("public"))
            return open;
        else if (value.equalsIgnoreCase("company"))
            return company;
        else if (value.equalsIgnoreCase("open_share"))
            return open_share;
        else if (value.equalsIgnoreCase("collaborators"))
            return collaborators;
        return unknow;
    }
}
