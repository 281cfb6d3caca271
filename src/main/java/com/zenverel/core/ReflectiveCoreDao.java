/*
 * Maps an entity class to a table by reflection: the constructor analyzes the class once into an
 * ordered list of Column objects, then derives the key column name and the CREATE TABLE and INSERT
 * OR REPLACE statements from that list. Each Column pairs a column name with an Accessor for its
 * field and knows how to bind its value into a statement and read it back from a cursor.
 * PlainColumn handles simple types, ConvertedColumn goes through a PropertyConverter, and
 * RelationColumn stores another entity through that entity's DAO on the same CoreData. Writing
 * binds the columns in list order, and reading creates one object per cursor row and fills the
 * columns the cursor contains.
 */
package com.zenverel.core;

import android.database.Cursor;
import android.util.Log;

import com.zenverel.annotation.ColumnInfo;
import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.Ignore;
import com.zenverel.annotation.PrimaryKey;
import com.zenverel.annotation.Relation;
import com.zenverel.core.converter.SerializableConverter;
import com.zenverel.core.converter.SerializableListConverter;
import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.CoreStatement;
import com.zenverel.db.Property;
import com.zenverel.utils.SqlUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The DAO of an entity that has no generated *CoreDaoImpl: it reads the entity's annotations once and maps the
 * fields by reflection, the way a generated DAO maps them in code.
 * <ul>
 * <li>Table: {@link Entity#tableName()}, else the class's simple name.</li>
 * <li>Columns: every non-static, non-transient field of the class and its superclasses, except {@link Ignore}d
 * ones, named by {@link ColumnInfo} or the field name. Plain columns hold String, the primitive types and their
 * boxes, byte[] and enums (by name); {@link Convert} columns hold what the converter makes of the value (a null
 * value is stored as NULL without calling it); {@link Relation} columns hold the related entity's key.
 * A field of any other type is not stored.</li>
 * <li>Primary key: {@link Entity#primaryKey()}, else the {@link PrimaryKey} field.</li>
 * <li>Access: a private field goes through its getter and setter when the class has them (getX/isX/setX, and
 * for a boolean is_x the methods is_x/set_x), so computed keys and derived values are stored as the class
 * defines them; other fields are read and written directly.</li>
 * </ul>
 */
final class ReflectiveCoreDao<T> extends CoreDao<T> {

    /**
     * The same tag as CoreData, so the warnings from the analysis appear under one tag.
     */
    private static final String TAG = "CoreData";

    private final Class<T> type;
    private final String tableName;
    /**
     * Fixed after construction; its order sets both the column order of CREATE TABLE and the "?"
     * positions of the insert statement.
     */
    private final List<Column> columns;
    /**
     * Null when the class names no key; CoreDao's key-based methods then throw
     * UnsupportedOperationException.
     */
    private final String primaryKeyName;
    private final String createTableSql;
    private final String insertSql;

    ReflectiveCoreDao(Class<T> type) {
        this.type = type;
        Entity entity = type.getAnnotation(Entity.class);
        this.tableName = entity != null && !entity.tableName().isEmpty() ? entity.tableName() : type.getSimpleName();
        // The order of these assignments matters: findPrimaryKeyName needs columns, and both SQL
        // builders read columns and primaryKeyName.
        this.columns = readColumns(type);
        this.primaryKeyName = findPrimaryKeyName(type, entity, columns);
        this.createTableSql = buildCreateTableSql();
        this.insertSql = buildInsertSql();
    }

    @Override
    public List<Property> getTableProperties() {
        List<Property> properties = new ArrayList<>();
        for (Column column : columns) {
            // The third argument is whether this column is the key; CoreData.addMissingColumns
            // uses this list to add columns missing from an existing table.
            properties.add(new Property(column.name, column.storedType(), column.name.equals(primaryKeyName)));
        }
        return properties;
    }

    @Override
    protected void bindStatement(CoreStatement statement, T entity) {
        for (int i = 0; i < columns.size(); i++) {
            // Position i + 1 matches the i-th "?" of insertSql because both come from the same
            // list; with columns [id, name], id binds at 1 and name at 2.
            columns.get(i).bind(statement, i + 1, entity);
        }
    }

    @Override
    protected boolean replaceInternal(Collection<T> collection, CoreDatabase database) {
        // executeInsert takes a List, hence the copy; all rows go in within one transaction, so
        // the result is always true and failures arrive as exceptions.
        executeInsert(new ArrayList<>(collection), database);
        return true;
    }

    @Override
    protected List<T> bindCursor(Cursor cursor) {
        int[] indexes = new int[columns.size()];
        for (int i = 0; i < indexes.length; i++) {
            // Looked up once per cursor rather than per row; getColumnIndex gives -1 for a column
            // the query did not return.
            indexes[i] = cursor.getColumnIndex(columns.get(i).name);
        }
        List<T> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            T entity = newEntity();
            for (int i = 0; i < indexes.length; i++) {
                // A column missing from the cursor leaves that field as the constructor set it.
                if (indexes[i] >= 0) {
                    columns.get(i).read(cursor, indexes[i], entity);
                }
            }
            list.add(entity);
        }
        return list;
    }

    @Override
    protected String getCreateTableSql() {
        return createTableSql;
    }

    @Override
    protected String getInsertSql() {
        return insertSql;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    private String buildCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(SqlUtils.quoteIdentifier(tableName)).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            if (i > 0) {
                sql.append(',');
            }
            sql.append(SqlUtils.quoteIdentifier(column.name));
            String sqlType = SqlUtils.getSqlType(column.storedType());
            // An empty SQL type leaves the column without a declared type, which SQLite accepts.
            if (!sqlType.isEmpty()) {
                sql.append(' ').append(sqlType);
            }
            // Only the column whose name equals primaryKeyName gets PRIMARY KEY; when it is null
            // no column does.
            if (column.name.equals(primaryKeyName)) {
                sql.append(" PRIMARY KEY");
            }
        }
        return sql.append(")").toString();
    }

    private String buildInsertSql() {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                names.append(',');
                marks.append(',');
            }
            names.append(SqlUtils.quoteIdentifier(columns.get(i).name));
            marks.append('?');
        }
        // INSERT OR REPLACE gives PrimaryKey its replace behaviour: a row with the same key is
        // removed before the new one goes in. Columns [id, name] give (id,name) VALUES (?,?), with
        // the names quoted by SqlUtils.
        return "INSERT OR REPLACE INTO " + SqlUtils.quoteIdentifier(tableName) + "(" + names + ") VALUES (" + marks + ")";
    }

    private T newEntity() {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // Lets a private no-argument constructor be used; this runs once for every row read.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments to be read back", e);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        } catch (InvocationTargetException e) {
            // The exception the constructor threw is kept as the cause.
            throw new IllegalStateException("the constructor of " + type.getName() + " failed", e.getCause());
        }
    }

    // ---- analysis of the entity class ----

    private List<Column> readColumns(Class<T> entityClass) {
        List<Class<?>> hierarchy = new ArrayList<>();
        // Collected from the entity class up to, but not including, Object, then reversed so
        // superclass fields come first.
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        // A field redeclared by a subclass under the same column name replaces the superclass's one.
        Map<String, Column> byName = new LinkedHashMap<>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped along with static and transient ones.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                Column column = createColumn(entityClass, field);
                if (column != null) {
                    // Removing before putting moves a redeclared column to the subclass's
                    // position, which put alone on a LinkedHashMap would not do: Base{id} and
                    // Sub{name, id} give the order name, id.
                    byName.remove(column.name);
                    byName.put(column.name, column);
                }
            }
        }
        return new ArrayList<>(byName.values());
    }

    private Column createColumn(Class<?> entityClass, Field field) {
        ColumnInfo info = field.getAnnotation(ColumnInfo.class);
        String name = info != null && !info.name().isEmpty() ? info.name() : field.getName();
        // Built against the entity class rather than the declaring class, so getters and setters
        // declared or overridden in a subclass are found.
        Accessor accessor = new Accessor(entityClass, field);
        Convert convert = field.getAnnotation(Convert.class);
        // Convert is checked before Relation and before the plain-type test, so a field of any
        // type can be stored through a converter.
        if (convert != null) {
            registerSerializableTypes(field, convert.converter());
            return new ConvertedColumn(name, accessor, newConverter(convert.converter()), convert.dbType());
        }
        if (field.isAnnotationPresent(Relation.class)) {
            return new RelationColumn(name, accessor, field.getType());
        }
        // Reached only without Convert or Relation; an unsupported field is left out with a
        // warning instead of failing the analysis.
        if (!isPlainType(field.getType())) {
            Log.w(TAG, entityClass.getSimpleName() + "." + field.getName() + " (" + field.getType().getName()
                    + ") has no converter and is not stored");
            return null;
        }
        return new PlainColumn(name, accessor, field.getType());
    }

    private static String findPrimaryKeyName(Class<?> entityClass, Entity entity, List<Column> columns) {
        if (entity != null && !entity.primaryKey().isEmpty()) {
            // Returned as written, without checking it against the column names.
            return entity.primaryKey();
        }
        for (Column column : columns) {
            // The first column in list order whose field carries PrimaryKey wins; since superclass
            // fields come first, a superclass key is found before a subclass one.
            if (column.accessor.field.isAnnotationPresent(PrimaryKey.class)) {
                return column.name;
            }
        }
        Log.w(TAG, entityClass.getName() + " has no primary key");
        return null;
    }

    /**
     * Mirrors what the generated DAOs do in their static block: the types a serializing converter stores become
     * known to deserialization.
     */
    private static void registerSerializableTypes(Field field, Class<?> converterClass) {
        if (SerializableConverter.class.isAssignableFrom(converterClass)) {
            CoreData.registerSerializable(field.getType());
        } else if (SerializableListConverter.class.isAssignableFrom(converterClass)) {
            // Example: a List<Track> field registers Track; a wildcard or type-variable argument
            // is no Class and registers nothing.
            Type generic = field.getGenericType();
            if (generic instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) generic).getActualTypeArguments();
                if (arguments.length == 1 && arguments[0] instanceof Class) {
                    CoreData.registerSerializable((Class<?>) arguments[0]);
                }
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private static PropertyConverter newConverter(Class<? extends PropertyConverter> converterClass) {
        try {
            Constructor<? extends PropertyConverter> constructor = converterClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            // One converter instance per column, shared by every row written and read.
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create converter " + converterClass.getName(), e);
        }
    }

    private static boolean isPlainType(Class<?> c) {
        // char and Character count as plain; storedTypeOf keeps them in a text column.
        return c == String.class || c.isPrimitive() || c == Integer.class || c == Long.class || c == Boolean.class
                || c == Short.class || c == Byte.class || c == Float.class || c == Double.class
                || c == Character.class || c == byte[].class || c.isEnum();
    }

    /**
     * The Java type a value of type c is kept as in its column.
     */
    private static Class<?> storedTypeOf(Class<?> c) {
        // Enums are kept by name and chars as one-character strings, so both get the String column
        // type.
        if (c.isEnum() || c == char.class || c == Character.class) {
            return String.class;
        }
        return c;
    }

    private static void bindValue(CoreStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String) {
            statement.bind(index, (String) value);
        } else if (value instanceof Boolean) {
            // Booleans become 1 or 0, the same form CoreDao.keyArgument gives boolean keys, so key
            // lookups match the stored values.
            statement.bind(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            // Float and Double bind as double; every other Number, such as Integer, Long, Short or
            // Byte, binds as long.
            statement.bind(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bind(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            statement.bind(index, (byte[]) value);
        } else if (value instanceof Enum) {
            statement.bind(index, ((Enum<?>) value).name());
        } else {
            // Any other value, such as a Character or what a converter returns, is stored as its
            // toString text; Character 'A' becomes "A".
            statement.bind(index, value.toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Cursor cursor, int index, Class<?> c) {
        if (c == String.class) {
            return cursor.getString(index);
        } else if (c == int.class || c == Integer.class) {
            return cursor.getInt(index);
        } else if (c == long.class || c == Long.class) {
            return cursor.getLong(index);
        } else if (c == boolean.class || c == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (c == short.class || c == Short.class) {
            return cursor.getShort(index);
        } else if (c == byte.class || c == Byte.class) {
            // Cursor has no byte getter, so the int is narrowed: a stored 300 reads back as 44.
            return (byte) cursor.getInt(index);
        } else if (c == float.class || c == Float.class) {
            return cursor.getFloat(index);
        } else if (c == double.class || c == Double.class) {
            return cursor.getDouble(index);
        } else if (c == char.class || c == Character.class) {
            String s = cursor.getString(index);
            // NULL or empty text reads as '\0'; otherwise only the first character counts,
            // matching how bindValue stores a char.
            return s == null || s.isEmpty() ? '\0' : s.charAt(0);
        } else if (c == byte[].class) {
            return cursor.getBlob(index);
        } else if (c.isEnum()) {
            // Enum.valueOf throws IllegalArgumentException for a stored name the enum no longer
            // has.
            return Enum.valueOf((Class<Enum>) c, cursor.getString(index));
        }
        // A type with no case above, such as a converter's dbType of Object, falls back to the
        // value in SQLite's own storage class.
        return readStored(cursor, index);
    }

    /**
     * A column value as SQLite holds it.
     */
    private static Object readStored(Cursor cursor, int index) {
        // The default branch covers FIELD_TYPE_STRING.
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(index);
            default:
                return cursor.getString(index);
        }
    }

    /**
     * Reads and writes one field of an entity.
     */
    private static final class Accessor {
        final Field field;
        final Method getter;
        final Method setter;

        Accessor(Class<?> entityClass, Field field) {
            this.field = field;
            // Done in every case, so direct access works on non-public fields, and on private ones
            // that have no getter or setter.
            field.setAccessible(true);
            if (Modifier.isPrivate(field.getModifiers())) {
                // Getter and setter are looked up independently, so a private field may be read
                // through a getter and written directly, or the other way round.
                getter = findGetter(entityClass, field);
                setter = findSetter(entityClass, field);
            } else {
                getter = null;
                setter = null;
            }
        }

        Object get(Object entity) {
            try {
                return getter != null ? getter.invoke(entity) : field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot read " + field, e);
            } catch (InvocationTargetException e) {
                throw rethrow(e);
            }
        }

        void set(Object entity, Object value) {
            // A null for a primitive field, as a primitive-typed converter result could give,
            // leaves the field unchanged, since neither Field.set nor invoke can unbox null.
            if (value == null && field.getType().isPrimitive()) {
                return;
            }
            try {
                if (setter != null) {
                    setter.invoke(entity, value);
                } else {
                    field.set(entity, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot write " + field, e);
            } catch (InvocationTargetException e) {
                throw rethrow(e);
            }
        }

        /**
         * A RuntimeException from the method comes back unchanged for the caller to throw, an
         * Error is thrown right here, and a checked exception is wrapped in IllegalStateException.
         */
        private static RuntimeException rethrow(InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                return (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            return new IllegalStateException(cause);
        }

        private static Method findGetter(Class<?> entityClass, Field field) {
            String name = field.getName();
            List<String> names = new ArrayList<>();
            names.add("get" + capitalize(name));
            // Example: boolean isOpen tries getIsOpen, isIsOpen, then isOpen; boolean open tries
            // getOpen, then isOpen.
            if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                names.add("is" + capitalize(name));
                if (name.startsWith("is") && name.length() > 2) {
                    names.add(name);
                }
            }
            for (String candidate : names) {
                Method method = findMethod(entityClass, candidate);
                // A candidate counts only if its return type fits the field, so a getX returning
                // another type is passed over.
                if (method != null && field.getType().isAssignableFrom(method.getReturnType())) {
                    return method;
                }
            }
            return null;
        }

        private static Method findSetter(Class<?> entityClass, Field field) {
            String name = field.getName();
            List<String> names = new ArrayList<>();
            names.add("set" + capitalize(name));
            if ((field.getType() == boolean.class || field.getType() == Boolean.class)
                    && name.startsWith("is") && name.length() > 2) {
                // Example: boolean isOpen tries setIsOpen, then setOpen; getDeclaredMethod matches
                // parameter types exactly, so setOpen(Boolean) does not serve a boolean field.
                names.add("set" + name.substring(2));
            }
            for (String candidate : names) {
                Method method = findMethod(entityClass, candidate, field.getType());
                if (method != null) {
                    return method;
                }
            }
            return null;
        }

        private static Method findMethod(Class<?> entityClass, String name, Class<?>... parameterTypes) {
            // Searched from the entity class upward, so a subclass's method is found before a
            // superclass one; a static method of that name is passed over and the search goes on
            // in the superclass.
            for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(name, parameterTypes);
                    if (!Modifier.isStatic(method.getModifiers())) {
                        method.setAccessible(true);
                        return method;
                    }
                } catch (NoSuchMethodException ignored) {
                    // look in the superclass
                }
            }
            return null;
        }

        private static String capitalize(String name) {
            // Only the first character is upper-cased: url gives Url, hence getUrl.
            return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
    }

    private abstract static class Column {
        final String name;
        final Accessor accessor;

        Column(String name, Accessor accessor) {
            this.name = name;
            this.accessor = accessor;
        }

        /**
         * The Java type whose SQL type declares the column in CREATE TABLE and in
         * addMissingColumns.
         */
        abstract Class<?> storedType();

        abstract void bind(CoreStatement statement, int index, Object entity);

        abstract void read(Cursor cursor, int index, Object entity);
    }

    private static final class PlainColumn extends Column {
        private final Class<?> valueType;

        PlainColumn(String name, Accessor accessor, Class<?> valueType) {
            super(name, accessor);
            this.valueType = valueType;
        }

        @Override
        Class<?> storedType() {
            return storedTypeOf(valueType);
        }

        @Override
        void bind(CoreStatement statement, int index, Object entity) {
            bindValue(statement, index, accessor.get(entity));
        }

        @Override
        void read(Cursor cursor, int index, Object entity) {
            // A NULL column gives null to an object field and 0 or false to a primitive one.
            if (!valueType.isPrimitive() && cursor.isNull(index)) {
                accessor.set(entity, null);
            } else {
                accessor.set(entity, readValue(cursor, index, valueType));
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class ConvertedColumn extends Column {
        private final PropertyConverter converter;
        private final Class<?> dbType;

        ConvertedColumn(String name, Accessor accessor, PropertyConverter converter, Class<?> dbType) {
            super(name, accessor);
            this.converter = converter;
            this.dbType = dbType;
        }

        @Override
        Class<?> storedType() {
            // The column is typed by the converter's dbType, not by the field's type.
            return storedTypeOf(dbType);
        }

        @Override
        void bind(CoreStatement statement, int index, Object entity) {
            Object value = accessor.get(entity);
            // A null field binds NULL without calling the converter; otherwise whatever
            // convertToProperty returns goes through bindValue.
            bindValue(statement, index, value == null ? null : converter.convertToProperty(value));
        }

        @Override
        void read(Cursor cursor, int index, Object entity) {
            // A NULL column leaves the field as the constructor set it.
            if (!cursor.isNull(index)) {
                // convertToValue gets the column read as dbType; with the default String dbType
                // that is the stored text.
                accessor.set(entity, converter.convertToValue(readValue(cursor, index, dbType)));
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class RelationColumn extends Column {
        private final Class relatedType;

        RelationColumn(String name, Accessor accessor, Class<?> relatedType) {
            super(name, accessor);
            this.relatedType = relatedType;
        }

        @Override
        Class<?> storedType() {
            // The column type follows the related class's key field; without one it is Object.
            Field key = findKeyField(relatedType);
            return key != null ? storedTypeOf(key.getType()) : Object.class;
        }

        @Override
        void bind(CoreStatement statement, int index, Object entity) {
            Object related = accessor.get(entity);
            if (related == null) {
                statement.bindNull(index);
                return;
            }
            // getDao throws IllegalArgumentException when the related class is not an entity of
            // this CoreData instance.
            CoreDao dao = getCoreData().getDao(relatedType);
            // The related object is written to its own table first, for every row bound, and the
            // column then holds that object's key.
            dao.replace(related);
            bindValue(statement, index, keyOf(dao, related));
        }

        @Override
        void read(Cursor cursor, int index, Object entity) {
            if (!cursor.isNull(index)) {
                CoreDao dao = getCoreData().getDao(relatedType);
                // readStored hands over the raw value, such as a Long 7, which queryByKey passes
                // as the text "7"; a key with no row sets the field to null.
                accessor.set(entity, dao.queryByKey(readStored(cursor, index)));
            }
        }

        private Object keyOf(CoreDao dao, Object related) {
            Field key = findKeyField(relatedType);
            if (key == null) {
                // Fallback: the field stored under the related DAO's key column name.
                key = findColumnField(relatedType, dao.getPrimaryKeyName());
            }
            if (key == null) {
                throw new IllegalStateException(relatedType.getName() + " has no primary key field to relate by");
            }
            // Built on the related object's runtime class, so a private key field is read through
            // that class's own getter when it has one.
            return new Accessor(related.getClass(), key).get(related);
        }
    }

    /**
     * The primary key field of an entity class: the field named by {@link Entity#primaryKey()}, else the
     * {@link PrimaryKey} field.
     */
    private static Field findKeyField(Class<?> entityClass) {
        Entity entity = entityClass.getAnnotation(Entity.class);
        if (entity != null && !entity.primaryKey().isEmpty()) {
            return findColumnField(entityClass, entity.primaryKey());
        }
        // Searched from the class upward, so a PrimaryKey field of a subclass is found before one
        // of a superclass; Ignore and transient are not consulted here.
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * The field stored under a column name, or null.
     */
    private static Field findColumnField(Class<?> entityClass, String column) {
        if (column == null) {
            return null;
        }
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ColumnInfo info = field.getAnnotation(ColumnInfo.class);
                // The name is derived as in createColumn, so a field renamed through ColumnInfo is
                // found by its column name.
                String name = info != null && !info.name().isEmpty() ? info.name() : field.getName();
                if (name.equals(column) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }
}
