package com.zenverel.core.db;

import android.database.sqlite.SQLiteStatement;

/**
 * A compiled SQL statement. Positions count from 1, as in the statement's "?" placeholders.
 */
public class CoreStatement {

    private final SQLiteStatement statement;

    CoreStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bind(int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Also takes int values, and booleans already turned into 1 or 0.
     */
    public void bind(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bind(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bind(int index, byte[] value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindBlob(index, value);
        }
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    /**
     * Runs an INSERT; returns the new row id, or -1.
     */
    public long executeInsert() {
        return statement.executeInsert();
    }

    /**
     * Runs an UPDATE or DELETE; returns the number of rows changed.
     */
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public void close() {
        statement.close();
    }
}
