/*
 * Builds the text of one SQL statement on a single table from chained calls and runs it through
 * CoreDatabase. where or and stores a pending column, and the next test (equalTo, notEqualTo,
 * isIn) turns it into a condition string; set, orderBy and limit fill their own lists. list()
 * assembles SELECT with WHERE, ORDER BY and LIMIT and passes the cursor to the RowReader, while
 * execute() assembles UPDATE or DELETE with WHERE only and reports whether any row changed. The
 * Kind given to the constructor decides which of the two may run, and the collected parts are
 * kept, so a second run repeats the same statement.
 */
package com.zenverel.core.db;

import android.database.Cursor;

import com.zenverel.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A query, update or delete on one table, built step by step:
 * {@code dao.query().where("parent_id").equalTo(5).and("is_forbidden").notEqualTo(true).list()},
 * {@code dao.update().set("flag", false).where("flag").equalTo(true).execute()}. Conditions are joined with
 * AND; values are written into the SQL as literals (strings quoted, booleans as 1 or 0, enums by name).
 */
public class QuerySet<T> {

    /**
     * Fixed at construction; list() accepts only QUERY, and execute() only UPDATE or DELETE.
     */
    public enum Kind {
        QUERY, UPDATE, DELETE
    }

    /**
     * Turns the rows of a cursor into entities.
     */
    public interface RowReader<T> {
        /**
         * Receives the open cursor from list(), which closes it once read returns, so entities
         * must be built inside read.
         */
        List<T> read(Cursor cursor);
    }

    private final CoreDatabase database;
    private final String table;
    private final Kind kind;
    private final RowReader<T> reader;
    private final List<String> conditions = new ArrayList<>();
    private final List<String> assignments = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
    /**
     * Pending column from where or and, cleared when a test uses it; null means no column is
     * waiting.
     */
    private String column;
    /**
     * -1 means no LIMIT clause; any value from 0 up is written as given.
     */
    private int limit = -1;

    public QuerySet(CoreDatabase database, String table, Kind kind, RowReader<T> reader) {
        this.database = database;
        this.table = table;
        this.kind = kind;
        this.reader = reader;
    }

    /**
     * Names the column that the next condition tests.
     */
    public QuerySet<T> where(String column) {
        this.column = column;
        return this;
    }

    /**
     * Names the column of a further condition; all conditions must hold.
     */
    public QuerySet<T> and(String column) {
        return where(column);
    }

    public QuerySet<T> equalTo(Object value) {
        // SQL's = never matches NULL, so a null value becomes an IS NULL test instead.
        return addCondition(value == null ? " IS NULL" : " = " + literal(value));
    }

    public QuerySet<T> notEqualTo(Object value) {
        // For the same reason, a null value becomes IS NOT NULL; rows whose column holds NULL do
        // not pass a <> test either.
        return addCondition(value == null ? " IS NOT NULL" : " <> " + literal(value));
    }

    /**
     * The column's value is one of values; no values matches nothing.
     */
    public QuerySet<T> isIn(Object... values) {
        if (values == null || values.length == 0) {
            // An empty list gives IN (), which SQLite accepts and which matches no row.
            return addCondition(" IN ()");
        }
        StringBuilder list = new StringBuilder(" IN (");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                list.append(',');
            }
            // Values are separated by commas without spaces, each one written through literal.
            list.append(literal(values[i]));
        }
        return addCondition(list.append(')').toString());
    }

    /**
     * For an update: the new value of a column.
     */
    public QuerySet<T> set(String column, Object value) {
        // A column may be set more than once; every assignment is kept and joined in call order.
        assignments.add(SqlUtils.quoteIdentifier(column) + " = " + literal(value));
        return this;
    }

    public QuerySet<T> orderBy(String column) {
        // Sort keys apply in call order, so the first call gives the main sort.
        orders.add(SqlUtils.quoteIdentifier(column) + " ASC");
        return this;
    }

    public QuerySet<T> orderByDesc(String column) {
        orders.add(SqlUtils.quoteIdentifier(column) + " DESC");
        return this;
    }

    public QuerySet<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Runs a query; an empty result gives an empty list.
     */
    public List<T> list() {
        if (kind != Kind.QUERY) {
            throw new IllegalStateException("list() runs a query; use execute() for " + kind);
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(SqlUtils.quoteIdentifier(table));
        appendWhere(sql);
        if (!orders.isEmpty()) {
            sql.append(" ORDER BY ").append(join(orders));
        }
        // limit(0) still writes LIMIT 0 and yields an empty list; only a negative limit leaves the
        // clause out.
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        // No bind arguments are passed because every value is already written into the SQL text.
        Cursor cursor = database.rawQuery(sql.toString(), null);
        try {
            return reader.read(cursor);
        } finally {
            // The cursor is closed here even when read throws.
            cursor.close();
        }
    }

    /**
     * Runs an update or delete; true when at least one row changed.
     */
    public boolean execute() {
        StringBuilder sql = new StringBuilder();
        if (kind == Kind.UPDATE) {
            if (assignments.isEmpty()) {
                throw new IllegalStateException("an update needs set(column, value)");
            }
            // Sort orders and limit are not written here; an update gets only SET and WHERE.
            sql.append("UPDATE ").append(SqlUtils.quoteIdentifier(table)).append(" SET ").append(join(assignments));
        } else if (kind == Kind.DELETE) {
            sql.append("DELETE FROM ").append(SqlUtils.quoteIdentifier(table));
        } else {
            throw new IllegalStateException("execute() runs an update or delete; use list() for a query");
        }
        // With no conditions, the update or delete touches every row of the table.
        appendWhere(sql);
        CoreStatement statement = database.compileStatement(sql.toString());
        try {
            // executeUpdateDelete counts the changed rows, so true means at least one row matched
            // the WHERE.
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    private QuerySet<T> addCondition(String test) {
        // A test with no where before it, or a second test after one where, fails here because the
        // column has already been cleared.
        if (column == null) {
            throw new IllegalStateException("name the column with where(column) first");
        }
        conditions.add(SqlUtils.quoteIdentifier(column) + test);
        // Clearing means each test needs its own where or and, so a column cannot carry over to
        // the next test.
        column = null;
        return this;
    }

    private void appendWhere(StringBuilder sql) {
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ");
            for (int i = 0; i < conditions.size(); i++) {
                if (i > 0) {
                    sql.append(" AND ");
                }
                sql.append(conditions.get(i));
            }
        }
    }

    private static String literal(Object value) {
        // Enums use name() rather than toString(), and a Character becomes a one-letter String,
        // before SqlUtils formats the value.
        if (value instanceof Enum) {
            value = ((Enum<?>) value).name();
        } else if (value instanceof Character) {
            value = value.toString();
        }
        return SqlUtils.toSqlValue(value);
    }

    private static String join(List<String> parts) {
        // The separator goes in only before the second and later parts; for example, the parts a
        // and b join to "a, b".
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (joined.length() > 0) {
                joined.append(", ");
            }
            joined.append(part);
        }
        return joined.toString();
    }
}
