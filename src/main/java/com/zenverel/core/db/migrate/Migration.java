package com.zenverel.core.db.migrate;

import com.zenverel.core.db.CoreDatabase;

/**
 * One step of a database upgrade. When CoreData opens a database whose stored version is older than the
 * builder's, each registered migration whose start version is at most the stored version runs, in the order
 * added: onStart, then onDataMigrate once per listed table that exists (with that table's rows), then onEnd.
 * By then every table already has the columns its entity declares now.
 */
public interface Migration {

    /**
     * The oldest stored version this step applies to.
     */
    int getStartVersion();

    void onStart(CoreDatabase db, int oldVersion, int newVersion);

    void onEnd(CoreDatabase db, int oldVersion, int newVersion);

    /**
     * The tables whose rows onDataMigrate gets; null or empty for none.
     */
    String[] dataMigrationTables();

    void onDataMigrate(DataSet dataSet);
}
