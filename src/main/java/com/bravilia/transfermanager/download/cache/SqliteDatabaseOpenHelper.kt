/*
 * Creates and opens the SQLite file that holds the download task table, at schema version 1. The
 * table is created on first open, and write-ahead logging is turned on each time the database
 * opens. A downgrade empties the table's rows but keeps its definition.
 */
package com.bravilia.transfermanager.download.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build

class SqliteDatabaseOpenHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        // API 16 and up use the helper's own setting; API 11 to 15 enable it on the opened
        // database; older versions keep the default journal mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging()
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // _id as INTEGER PRIMARY KEY is the rowid, so a replace with the same id overwrites that
        // row instead of adding one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadTaskModel.TABLE_NAME + "( " +
                DownloadTaskModel.ID_COLUMN + " INTEGER PRIMARY KEY, " +
                DownloadTaskModel.URL_COLUMN + " VARCHAR, " +
                DownloadTaskModel.PATH_COLUMN + " VARCHAR, " +
                DownloadTaskModel.NAME_COLUMN + " VARCHAR, " +
                DownloadTaskModel.STATUS_COLUMN + " TINYINT(7), " +
                DownloadTaskModel.CURRENT_COLUMN + " INTEGER, " +
                DownloadTaskModel.TOTAL_COLUMN + " INTEGER )")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.delete(DownloadTaskModel.TABLE_NAME, null, null)
    }

    companion object {
        private const val DATABASE_NAME = "downloadmanager.db"
        private const val DATABASE_VERSION = 1
    }
}
