package com.zenverel.db;

/**
 * One column of an entity's table: its name, the Java type it is stored as, and whether it is the primary key.
 */
public class Property {
    private final String name;
    private final Class<?> type;
    private final boolean primaryKey;

    public Property(String name, Class<?> type, boolean primaryKey) {
        this.name = name;
        this.type = type;
        this.primaryKey = primaryKey;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }
}
