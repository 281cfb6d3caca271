/*
 * Wraps one SQLiteDatabase so that compiled statements, raw queries and replacing inserts are
 * written to the debug log first when CoreData has logging enabled. Transactions, the schema
 * version and table inspection pass through for callers such as QuerySet. Transaction calls go
 * straight to SQLite, so callers keep its order of begin, mark successful, end: changes commit at
 * endTransaction only if setTransactionSuccessful ran before it.
 */
package com.zenverel.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenverel.core.CoreData;
import com.zenverel.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SQLite database of one CoreData instance.
 */
public class CoreDatabase {

    private static final String TAG = "CoreDatabase";

    private final SQLiteDatabase database;

    public CoreDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public CoreStatement compileStatement(String sql) {
        log(sql, null);
        return new CoreStatement(database.compileStatement(sql));
    }

    public void execSQL(String sql) {
        log(sql, null);
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] args) {
        log(sql, args);
        return database.rawQuery(sql, args);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public boolean tableExists(String table) {
        // The name is bound as an argument, so it needs no quoting; moveToFirst is true only when
        // a matching row exists.
        Cursor cursor = rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The column names of the table as it is on disk; empty when the table does not exist.
     */
    public List<String> getColumnNames(String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = rawQuery("PRAGMA table_info(" + SqlUtils.quoteIdentifier(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * Inserts the row, replacing a row with the same primary key.
     */
    public long insertOrReplace(String table, ContentValues values) {
        // No SQL text is built for this insert, so the ContentValues are logged as its single
        // argument.
        log("INSERT OR REPLACE INTO " + table, new String[]{values.toString()});
        // CONFLICT_REPLACE removes the conflicting row and inserts the new one; the result is the
        // new row id, or -1 on error.
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void close() {
        database.close();
    }

    private static void log(String sql, String[] args) {
        if (CoreData.isLogEnabled()) {
            // Arguments are appended only when present; for example, tableExists("users") logs its
            // SQL followed by [users].
            Log.d(TAG, args == null ? sql : sql + " " + Arrays.toString(args));
        }
    }
}
