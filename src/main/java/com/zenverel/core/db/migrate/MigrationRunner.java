/*
 * Runs each migration step whose start version the stored version has reached, in list order:
 * onStart, then for every listed table that exists, its rows are loaded, handed to onDataMigrate
 * and written back, then onEnd.
 */
package com.zenverel.core.db.migrate;

import com.zenverel.core.db.CoreDatabase;

import java.util.List;

/**
 * Runs the migration steps of an upgrade (see {@link Migration}). Called by CoreData inside the transaction
 * that opens the database.
 */
public final class MigrationRunner {

    private MigrationRunner() {
    }

    public static void run(CoreDatabase db, List<Migration> migrations, int oldVersion, int newVersion) {
        for (Migration migration : migrations) {
            // A step with start version 3 is skipped when upgrading from version 2 and runs from 3
            // or later, whatever newVersion is.
            if (oldVersion < migration.getStartVersion()) {
                continue;
            }
            migration.onStart(db, oldVersion, newVersion);
            String[] tables = migration.dataMigrationTables();
            if (tables != null) {
                for (String table : tables) {
                    // Absent tables are skipped before load, so no select runs on a missing table.
                    if (!db.tableExists(table)) {
                        continue;
                    }
                    DataSet dataSet = DataSet.load(db, table);
                    migration.onDataMigrate(dataSet);
                    // Written back before the next table loads, so a later listed table sees rows
                    // saved into it here.
                    dataSet.writeBack(db);
                }
            }
            migration.onEnd(db, oldVersion, newVersion);
        }
    }
}
