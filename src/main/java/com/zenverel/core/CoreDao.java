package com.zenverel.core;

import android.database.Cursor;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.core.db.QuerySet;
import com.zenverel.db.Property;
import com.zenverel.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes one entity class in its table. A subclass supplies the mapping (table, columns, binding of an
 * object into the insert statement and reading of cursor rows); this class does the rest. Errors of the database
 * are thrown to the caller.
 */
public abstract class CoreDao<T> {

    /**
     * SQLite allows at most 999 "?" per statement; key lists are handled in chunks below that.
     */
    private static final int MAX_KEYS_PER_STATEMENT = 500;

    private CoreData coreData;

    /**
     * Called once, when the CoreData instance that owns this DAO opens.
     */
    protected void onCreate(CoreData coreData) {
        this.coreData = coreData;
    }

    public abstract List<Property> getTableProperties();

    /**
     * Binds the object's values at the positions of the columns of getInsertSql.
     */
    protected abstract void bindStatement(CoreStatement statement, T entity);

    protected abstract boolean replaceInternal(Collection<T> collection, CoreDatabase database);

    /**
     * Every row from the cursor's current position on.
     */
    protected abstract List<T> bindCursor(Cursor cursor);

    protected abstract String getCreateTableSql();

    protected abstract String getInsertSql();

    public abstract String getPrimaryKeyName();

    public abstract String getTableName();

    protected CoreData getCoreData() {
        if (coreData == null) {
            throw new IllegalStateException(getClass().getName() + " is not attached to a CoreData instance");
        }
        return coreData;
    }

    protected CoreDatabase getDatabase() {
        return getCoreData().getDatabase();
    }

    /**
     * Inserts every element with getInsertSql, in one transaction.
     */
    protected void executeInsert(List<T> list, CoreDatabase database) {
        if (list.isEmpty()) {
            return;
        }
        database.beginTransaction();
        CoreStatement statement = database.compileStatement(getInsertSql());
        try {
            for (T entity : list) {
                statement.clearBindings();
                bindStatement(statement, entity);
                statement.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            statement.close();
            database.endTransaction();
        }
    }

    /**
     * Stores the object, replacing the row with the same primary key.
     */
    public boolean replace(T entity) {
        return replace(Collections.singletonList(entity));
    }

    public boolean replace(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return true;
        }
        return replaceInternal(entities, getDatabase());
    }

    /**
     * replace on the instance's background thread; calls made through the *Async methods run in call order.
     */
    public void replaceAsync(final T entity) {
        getCoreData().runAsync(new Runnable() {
            @Override
            public void run() {
                replace(entity);
            }
        });
    }

    public List<T> queryAll() {
        return read(SqlUtils.selectAll(table()), null);
    }

    /**
     * The object with this primary key, or null.
     */
    public T queryByKey(Object key) {
        if (key == null) {
            return null;
        }
        List<T> list = read(SqlUtils.selectAll(table()) + " WHERE " + keyColumn() + " = ?",
                new String[]{keyArgument(key)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The stored objects among these keys, in table order; missing keys are skipped.
     */
    public List<T> queryByKeys(Object... keys) {
        List<T> result = new ArrayList<>();
        if (keys == null) {
            return result;
        }
        for (int start = 0; start < keys.length; start += MAX_KEYS_PER_STATEMENT) {
            int end = Math.min(keys.length, start + MAX_KEYS_PER_STATEMENT);
            result.addAll(read(SqlUtils.selectAll(table()) + " WHERE " + keyColumn() + " IN (" + placeholders(end - start) + ")",
                    keyArguments(keys, start, end)));
        }
        return result;
    }

    /**
     * True when a row was deleted.
     */
    public boolean deleteByKey(Object key) {
        if (key == null) {
            return false;
        }
        return deleteByKeys(key);
    }

    public void deleteByKeyAsync(final Object key) {
        getCoreData().runAsync(new Runnable() {
            @Override
            public void run() {
                deleteByKey(key);
            }
        });
    }

    /**
     * True when at least one row was deleted.
     */
    public boolean deleteByKeys(Object... keys) {
        if (keys == null || keys.length == 0) {
            return false;
        }
        int deleted = 0;
        for (int start = 0; start < keys.length; start += MAX_KEYS_PER_STATEMENT) {
            int end = Math.min(keys.length, start + MAX_KEYS_PER_STATEMENT);
            CoreStatement statement = getDatabase().compileStatement(SqlUtils.deleteFrom(table()) + " WHERE "
                    + keyColumn() + " IN (" + placeholders(end - start) + ")");
            try {
                String[] args = keyArguments(keys, start, end);
                for (int i = 0; i < args.length; i++) {
                    statement.bind(i + 1, args[i]);
                }
                deleted += statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        }
        return deleted > 0;
    }

    /**
     * True when at least one row was deleted.
     */
    public boolean deleteAll() {
        CoreStatement statement = getDatabase().compileStatement(SqlUtils.deleteFrom(table()));
        try {
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    public void deleteAllAsync() {
        getCoreData().runAsync(new Runnable() {
            @Override
            public void run() {
                deleteAll();
            }
        });
    }

    public QuerySet<T> query() {
        return newQuerySet(QuerySet.Kind.QUERY);
    }

    public QuerySet<T> update() {
        return newQuerySet(QuerySet.Kind.UPDATE);
    }

    public QuerySet<T> delete() {
        return newQuerySet(QuerySet.Kind.DELETE);
    }

    private QuerySet<T> newQuerySet(QuerySet.Kind kind) {
        return new QuerySet<>(getDatabase(), getTableName(), kind, new QuerySet.RowReader<T>() {
            @Override
            public List<T> read(Cursor cursor) {
                return bindCursor(cursor);
            }
        });
    }

    private List<T> read(String sql, String[] args) {
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            return bindCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    private String table() {
        return SqlUtils.quoteIdentifier(getTableName());
    }

    private String keyColumn() {
        String key = getPrimaryKeyName();
        if (key == null || key.isEmpty()) {
            throw new UnsupportedOperationException("table " + getTableName() + " has no primary key");
        }
        return SqlUtils.quoteIdentifier(key);
    }

    /**
     * Keys are passed as text; SQLite compares them with the key column's affinity, so 5 and "5" both find
     * the INTEGER key 5. Booleans become 1 or 0 and enums their names, as they are stored.
     */
    private static String keyArgument(Object key) {
        if (key instanceof Boolean) {
            return ((Boolean) key) ? "1" : "0";
        }
        if (key instanceof Enum) {
            return ((Enum<?>) key).name();
        }
        return String.valueOf(key);
    }

    private static String[] keyArguments(Object[] keys, int start, int end) {
        String[] args = new String[end - start];
        for (int i = start; i < end; i++) {
            args[i - start] = keyArgument(keys[i]);
        }
        return args;
    }

    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }
}
