/*
 * Static helpers that build SQL text by plain string concatenation: a column type for a Java field
 * type, whole-table statements, and quoting for literals and identifiers.
 */
package com.zenverel.utils;

public class SqlUtils {
    /**
     * Boxed Integer maps to INTEGER but primitive int maps to INT. long and Long give BIGINT and
     * both boolean forms give INTEGER. Any other type, such as double, returns an empty string.
     */
    public static String getSqlType(Class<?> type) {
        String value = "";
        if (type == String.class) {
            value = "TEXT";
            return value;
        }
        if (type == Integer.class) {
            value = "INTEGER";
            return value;
        }
        if (type == Long.class || type == long.class) {
            value = "BIGINT";
        } else if (type == Boolean.class || type == boolean.class) {
            value = "INTEGER";
        } else if (type == int.class) {
            value = "INT";
        }

        return value;
    }

    public static String dropTable(String tableName) {
        return "DROP TABLE IF EXISTS " + tableName;
    }

    public static String selectAll(String tableName) {
        return "SELECT * FROM " + tableName;
    }

    public static String deleteFrom(String table) {
        return "DELETE FROM " + table;
    }

    /**
     * For example, O'Neil becomes 'O''Neil', true becomes 1 and false becomes 0; numbers and other
     * objects use their toString text without quotes.
     */
    public static String toSqlValue(Object value) {
        if (value == null) return "NULL";
        // single quotes inside the literal are doubled so the value cannot end the string early
        if (value instanceof String)
            return "'" + value.toString().replace("'", "''") + "'";
        if (value.getClass().equals(boolean.class) || value.getClass().equals(Boolean.class)) {
            if (Boolean.valueOf(value.toString()))
                return "1";
            else
                return "0";
        }
        return value.toString();
    }

    public static String quoteIdentifier(final String name) {
        return "`" + name + "`";
    }
}
