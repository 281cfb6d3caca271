package com.zenverel.core.converter;

import com.zenverel.core.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of Serializable elements as the Base64 text of the serialized ArrayList. Reading gives an
 * ArrayList. null stays null both ways.
 */
public class SerializableListConverter<T> implements PropertyConverter<List<T>, String> {

    @Override
    public String convertToProperty(List<T> value) {
        return value == null ? null : SerializableConverter.encode(new ArrayList<>(value));
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> convertToValue(String value) {
        return value == null ? null : (List<T>) SerializableConverter.decode(value);
    }
}
