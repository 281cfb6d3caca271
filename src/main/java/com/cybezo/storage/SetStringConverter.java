/*
 * Converts string sets to and from one string, both as a database property converter and directly
 * for the sync editor. encodeSet and decodeSet undo each other, with special cases: null stays
 * null, an empty set maps to "", and a set holding only "" maps to "@".
 */
package com.cybezo.storage;

import android.util.Base64;

import com.zenverel.core.PropertyConverter;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores a string set as its Base64 encoded entries joined with "@".
 */
class SetStringConverter implements PropertyConverter {
    @Override
    public Object convertToProperty(Object value) {
        return encodeSet((Set) value);
    }

    @Override
    public Object convertToValue(Object value) {
        return decodeSet((String) value);
    }

    public String encodeSet(Set<String> set) {
        if (set == null) {
            return null;
        }
        if(set.isEmpty()){
            return "";
        }
        // Encoded alone, "" would give "", which would collide with the empty set; "@" splits into
        // two empty items that both decode to "", giving back a set holding only "".
        if (set.size() == 1 && set.contains("")) {
            return "@";
        }
        StringBuilder dataBuilder = new StringBuilder();
        boolean first = true;
        for (String s : set) {
            if (first) {
                first = false;
            } else {
                // Base64 output never contains "@", so the separator cannot appear inside an
                // encoded entry.
                dataBuilder.append("@");
            }
            // getBytes here and new String in decodeSet both use the platform default charset, so
            // the two directions must run with the same one.
            dataBuilder.append(Base64.encodeToString(s.getBytes(), Base64.NO_WRAP));
        }
        return dataBuilder.toString();
    }

    public Set<String> decodeSet(String s) {
        if (s == null) {
            return null;
        }
        Set<String> set = new HashSet<>();
        if(s.equals("")){
            return set;
        }
        // The limit of -1 keeps trailing empty items, so "@" yields two items instead of none.
        String[] dataArray = s.split("@", -1);
        if (dataArray.length > 0) {
            for (String item : dataArray) {
                set.add(new String(Base64.decode(item, Base64.NO_WRAP)));
            }
        }
        return set;
    }
}
