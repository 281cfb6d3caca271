/*
 * Keeps a list of strings as JSON array text through org.json, so order, empty strings and null
 * elements survive a round trip; text that is not a JSON array fails on read.
 */
package com.zenverel.core.converter;

import com.zenverel.core.PropertyConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of strings as a JSON array, e.g. ["a","b"]; a null element stays null. null stays null both
 * ways.
 */
public class StringListConverter implements PropertyConverter<List<String>, String> {

    @Override
    public String convertToProperty(List<String> value) {
        if (value == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String s : value) {
            // An explicit JSONObject.NULL writes a JSON null literal, so the element keeps its
            // place in the array.
            array.put(s == null ? JSONObject.NULL : s);
        }
        return array.toString();
    }

    @Override
    public List<String> convertToValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(value);
            List<String> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // isNull is checked first so that a JSON null comes back as a Java null rather
                // than as text.
                list.add(array.isNull(i) ? null : array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            // The stored text goes into the message so the failing value can be seen.
            throw new IllegalStateException("not a stored string list: " + value, e);
        }
    }
}
