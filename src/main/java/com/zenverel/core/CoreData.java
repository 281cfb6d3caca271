package com.zenverel.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.Migration;
import com.zenverel.core.db.migrate.MigrationRunner;
import com.zenverel.db.Property;
import com.zenverel.utils.SqlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An object store over one SQLite database: the entity classes given to its Builder each get a table and a DAO.
 * Instances are registered by name ("default" unless the builder names one) and looked up with getInstance.
 * An entity with a generated DAO class (the entity's name + "CoreDaoImpl", in its package) uses it; any other
 * entity gets a DAO that reads the entity's annotations by reflection.
 */
public final class CoreData {

    private static final String TAG = "CoreData";
    public static final String DEFAULT_NAME = "default";

    private static final Map<String, CoreData> instances = new ConcurrentHashMap<>();
    private static final Map<String, Class<?>> serializableClasses = new ConcurrentHashMap<>();
    private static volatile boolean logEnabled;

    private final String name;
    private final File file;
    private final Map<Class<?>, CoreDao<?>> daos = new LinkedHashMap<>();
    private final ExecutorService asyncExecutor;
    private CoreDatabase database;

    private CoreData(String name, File file) {
        this.name = name;
        this.file = file;
        final String threadName = "CoreData-" + name;
        this.asyncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, threadName);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Opens (creating or upgrading as needed) the database the builder describes and registers it under the
     * builder's name. Opening the same file again under the same name keeps the instance already open.
     */
    public static synchronized void init(Context context, Builder builder) {
        if (builder.database == null || builder.database.isEmpty()) {
            throw new IllegalArgumentException("CoreData.Builder needs database(name or path)");
        }
        File file = builder.database.startsWith(File.separator)
                ? new File(builder.database)
                : context.getDatabasePath(builder.database);
        CoreData existing = instances.get(builder.name);
        if (existing != null) {
            if (existing.file.equals(file)) {
                return;
            }
            existing.asyncExecutor.shutdownNow();
            existing.database.close();
        }
        if (builder.password != null) {
            // android.database.sqlite cannot encrypt a database; the file is written in the clear.
            Log.w(TAG, "database " + file.getName() + ": a password was given, but this SQLite has no encryption");
        }
        CoreData coreData = new CoreData(builder.name, file);
        try {
            coreData.open(builder);
        } catch (RuntimeException | Error e) {
            if (coreData.database != null) {
                coreData.database.close();
            }
            coreData.asyncExecutor.shutdownNow();
            throw e;
        }
        instances.put(builder.name, coreData);
    }

    /**
     * The "default" instance.
     */
    public static CoreData getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    /**
     * The instance registered under name; throws IllegalStateException when there is none.
     */
    public static CoreData getInstance(String name) {
        CoreData coreData = instances.get(name);
        if (coreData == null) {
            throw new IllegalStateException("CoreData \"" + name + "\" has not been initialized");
        }
        return coreData;
    }

    /**
     * Turns the logging of every SQL statement (Log.d, tag CoreDatabase) on or off.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Makes a class that converters store in serialized form known to deserialization, so it is found whatever
     * class loader reads it back.
     */
    public static void registerSerializable(Class<?> clazz) {
        serializableClasses.put(clazz.getName(), clazz);
    }

    /**
     * A class given to registerSerializable, by name, or null.
     */
    public static Class<?> findSerializable(String className) {
        return serializableClasses.get(className);
    }

    /**
     * The DAO of an entity class given to this instance's Builder.
     */
    @SuppressWarnings("unchecked")
    public <T> CoreDao<T> getDao(Class<T> entityClass) {
        CoreDao<T> dao = (CoreDao<T>) daos.get(entityClass);
        if (dao == null) {
            throw new IllegalArgumentException(entityClass.getName() + " is not an entity of CoreData \"" + name + "\"");
        }
        return dao;
    }

    public CoreDatabase getDatabase() {
        return database;
    }

    void runAsync(final Runnable runnable) {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "background database work failed", e);
                }
            }
        });
    }

    private void open(Builder builder) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IllegalStateException("cannot create the folder of " + file);
        }
        database = new CoreDatabase(SQLiteDatabase.openOrCreateDatabase(file, null));
        for (Class<?> entity : builder.entities) {
            daos.put(entity, createDao(entity));
        }
        for (CoreDao<?> dao : daos.values()) {
            dao.onCreate(this);
        }
        database.beginTransaction();
        try {
            int oldVersion = database.getVersion();
            if (oldVersion > builder.version) {
                // A newer database than this code knows: its tables start over.
                for (CoreDao<?> dao : daos.values()) {
                    database.execSQL(SqlUtils.dropTable(SqlUtils.quoteIdentifier(dao.getTableName())));
                }
            }
            for (CoreDao<?> dao : daos.values()) {
                database.execSQL(dao.getCreateTableSql());
                addMissingColumns(dao);
            }
            if (oldVersion > 0 && oldVersion < builder.version) {
                MigrationRunner.run(database, builder.migrations, oldVersion, builder.version);
            }
            database.setVersion(builder.version);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Columns an entity gained since its table was created are added to the table.
     */
    private void addMissingColumns(CoreDao<?> dao) {
        List<String> existing = database.getColumnNames(dao.getTableName());
        for (Property property : dao.getTableProperties()) {
            if (!existing.contains(property.getName())) {
                database.execSQL("ALTER TABLE " + SqlUtils.quoteIdentifier(dao.getTableName()) + " ADD COLUMN "
                        + SqlUtils.quoteIdentifier(property.getName()) + " " + SqlUtils.getSqlType(property.getType()));
            }
        }
    }

    private static CoreDao<?> createDao(Class<?> entity) {
        Class<?> generated;
        try {
            generated = Class.forName(entity.getName() + "CoreDaoImpl", true, entity.getClassLoader());
        } catch (ClassNotFoundException e) {
            return new ReflectiveCoreDao<>(entity);
        }
        try {
            return (CoreDao<?>) generated.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + generated.getName(), e);
        }
    }

    public static final class Builder {
        private String database;
        private String name = DEFAULT_NAME;
        private final List<Class<?>> entities = new ArrayList<>();
        private int version = 1;
        private final List<Migration> migrations = new ArrayList<>();
        private String password;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * A database name (a file in the app's database folder) or an absolute file path.
         */
        public Builder database(String nameOrPath) {
            this.database = nameOrPath;
            return this;
        }

        /**
         * The name the instance is registered under; "default" when not set.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder entities(Class<?>... entityClasses) {
            Collections.addAll(entities, entityClasses);
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }

        public Builder addMigration(Migration migration) {
            migrations.add(migration);
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }
    }
}
