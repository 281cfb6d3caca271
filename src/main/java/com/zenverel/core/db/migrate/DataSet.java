package com.zenverel.core.db.migrate;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of one table during a migration, as ContentValues keyed by column name. A migration edits the rows in
 * place, drops rows with the iterator's remove, and calls {@link #saveTo(String)} to have the rows written. When
 * the step ends, every table named through saveTo is emptied and refilled with these rows (values for columns
 * the table lacks are left out). A data set never saved leaves its table as it was.
 */
public class DataSet implements Iterable<ContentValues> {

    private final String tableName;
    private final List<ContentValues> rows;
    private final Set<String> targets = new LinkedHashSet<>();

    DataSet(String tableName, List<ContentValues> rows) {
        this.tableName = tableName;
        this.rows = rows;
    }

    /**
     * The table the rows were read from.
     */
    public String getTableName() {
        return tableName;
    }

    @Override
    public Iterator<ContentValues> iterator() {
        return rows.iterator();
    }

    /**
     * Marks the rows to be written into the table when this step ends. Calling it again for the same table
     * changes nothing.
     */
    public void saveTo(String table) {
        targets.add(table);
    }

    static DataSet load(CoreDatabase db, String table) {
        List<ContentValues> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(SqlUtils.selectAll(SqlUtils.quoteIdentifier(table)), null);
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < names.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            values.putNull(names[i]);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(names[i], cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(names[i], cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(names[i], cursor.getBlob(i));
                            break;
                        default:
                            values.put(names[i], cursor.getString(i));
                            break;
                    }
                }
                rows.add(values);
            }
        } finally {
            cursor.close();
        }
        return new DataSet(table, rows);
    }

    void writeBack(CoreDatabase db) {
        for (String target : targets) {
            if (!db.tableExists(target)) {
                continue;
            }
            List<String> columns = db.getColumnNames(target);
            db.execSQL(SqlUtils.deleteFrom(SqlUtils.quoteIdentifier(target)));
            for (ContentValues row : rows) {
                ContentValues kept = new ContentValues();
                for (String key : row.keySet()) {
                    if (columns.contains(key)) {
                        putValue(kept, key, row.get(key));
                    }
                }
                if (kept.size() > 0) {
                    db.insertOrReplace(target, kept);
                }
            }
        }
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }
}
