/*
 * A database row for one key of a sync storage. id is the primary key taken from the storage's key
 * mapping, and storage names the owning storage so that a clear can delete by it. value holds the
 * text form, and valueType tells how to read it back. ValueTypeConverter stores the type as the
 * name of its enum constant.
 */
package com.cybezo.storage;

import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.PrimaryKey;
import com.zenverel.core.PropertyConverter;

@Entity
class SyncEntity {
    @PrimaryKey
    public String id;
    public String storage;
    public String key;
    public String value;
    @Convert(converter = ValueTypeConverter.class, dbType = String.class)
    public ValueType valueType;

    public SyncEntity() {
    }

    /**
     * The parameter order puts storage before id, unlike the field order; SyncEditor passes the
     * storage name and then the storage key.
     */
    public SyncEntity(String storage, String id, String key, String value, ValueType valueType) {
        this.storage = storage;
        this.id = id;
        this.key = key;
        this.value = value;
        this.valueType = valueType;
    }

    public static class ValueTypeConverter implements PropertyConverter {

        @Override
        public Object convertToProperty(Object value) {
            return encodeType((ValueType) value);
        }

        @Override
        public Object convertToValue(Object value) {
            return decodeType((String) value);
        }

        public String encodeType(ValueType valueType) {
            return valueType.name();
        }

        public ValueType decodeType(String s) {
            // valueOf throws IllegalArgumentException for a name that is not a constant, so
            // renaming a constant makes existing rows unreadable.
            return ValueType.valueOf(s);
        }
    }

    public enum ValueType {
        _string,
        _stringSet,
        _int,
        _long,
        _float,
        _boolean,
        _object
    }
}
