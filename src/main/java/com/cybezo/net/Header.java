/*
 * Name/value HTTP header with a dynamic flag; dynamic headers are still sent on paths that a
 * DynamicHeaders set excludes. Equality ignores case in the name but not in the value, which lets
 * header lists skip repeats.
 */
package com.cybezo.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Header {

    private String name;
    private String value;
    private boolean dynamic = false;

    public Header(String name, String value, boolean dynamic) {
        this.name = name;
        this.value = value;
        this.dynamic = dynamic;
    }

    public Header(String name, String value) {
        this(name, value, false);
    }

    /**
     * Creates one non-dynamic header per map entry, in the map's iteration order; a null map
     * throws.
     */
    public static List<Header> fromMap(Map<String, String> headers) {
        List<Header> list = new ArrayList<>();
        for (String name : headers.keySet()) {
            list.add(new Header(name, headers.get(name)));
        }
        return list;
    }

    public String getName() {
        return name;
    }

    /**
     * Changing the name or value after a header is in a list alters later contains and remove
     * results.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Both addHeaders and the interceptor in CybezoOkHttpClient skip invalid headers.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value);
    }

    @Override
    public boolean equals(Object obj) {
        // A header with a null name equals nothing, not even itself; values compare exactly, with
        // two nulls counting as equal.
        return obj != null && obj instanceof Header && TextUtils.equals(this.value, ((Header) obj).getValue()) && this.name != null && this.name.equalsIgnoreCase(((Header) obj).getName());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the name is folded per code point, the value hashed as is.
        int hash = 0;
        if (name != null) {
            for (int i = 0; i < name.length(); ) {
                int cp = name.codePointAt(i);
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(cp));
                i += Character.charCount(cp);
            }
        }
        return 31 * hash + (value == null ? 0 : value.hashCode());
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }
}
