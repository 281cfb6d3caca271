/*
 * Stores download task rows in a SQLite table through a writable database opened once per handler.
 * Every public method runs inside one shared lock, so calls from different threads run one at a
 * time. The progress, error and completion calls change only the status and byte-count columns of
 * an existing row through a shared update helper. saveTask must write the whole row first, because
 * an update on an id with no row changes nothing.
 */
package com.bravilia.transfermanager.download.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.bravilia.transfermanager.TransferManager
import com.bravilia.transfermanager.download.cache.DownloadTaskModel.Companion.CURRENT_COLUMN
import com.bravilia.transfermanager.download.cache.DownloadTaskModel.Companion.ID_COLUMN
import com.bravilia.transfermanager.download.cache.DownloadTaskModel.Companion.NAME_COLUMN
import com.bravilia.transfermanager.download.cache.DownloadTaskModel.Companion.PATH_COLUMN
import com.bravilia.transfermanager.download.cache.DownloadTaskModel.Companion.STATUS_COLUMN
import com.bravilia.transfermanager.download.cache.DownloadTaskModel.Companion.TABLE_NAME
import com.bravilia.transfermanager.download.cache.DownloadTaskModel.Companion.TOTAL_COLUMN
import com.bravilia.transfermanager.download.cache.DownloadTaskModel.Companion.URL_COLUMN

class SqliteCacheHandler : DownloadCacheHandler {

    /**
     * Guards database; updateRow and cursorToModel take no lock themselves and rely on the caller
     * already holding it.
     */
    private val lock = Any()
    /**
     * Opened eagerly at construction, so TransferManager must already return a usable context; the
     * handle is never closed by this class.
     */
    private val database: SQLiteDatabase = SqliteDatabaseOpenHelper(TransferManager.getContext()).writableDatabase

    override fun getTask(id: Int): DownloadTaskModel? {
        var model: DownloadTaskModel? = null
        synchronized(lock) {
            // The id is bound as a string argument; since _id is the primary key, at most one row
            // matches.
            val cursor = database.rawQuery("SELECT * FROM $TABLE_NAME WHERE $ID_COLUMN = ?", arrayOf(id.toString()))
            cursor.use { c ->
                if (c.moveToNext()) {
                    model = cursorToModel(c)
                }
            }
        }
        // Null when no row has this id.
        return model
    }

    override fun saveTask(model: DownloadTaskModel) {
        // replace inserts the row or overwrites the one with the same _id, so saving an existing
        // task resets all of its columns.
        synchronized(lock) { database.replace(TABLE_NAME, null, model.toContentValues()) }
    }

    override fun updateProgress(id: Int, current: Long, total: Long) {
        synchronized(lock) {
            ContentValues().apply {
                put(STATUS_COLUMN, 2)
                put(CURRENT_COLUMN, current)
                put(TOTAL_COLUMN, total)
            }.also { updateRow(id, it) }
        }
    }

    override fun markComplete(id: Int, current: Long, total: Long) {
        synchronized(lock) {
            ContentValues().apply {
                put(STATUS_COLUMN, 4)
                put(CURRENT_COLUMN, current)
                put(TOTAL_COLUMN, total)
            }.also { updateRow(id, it) }
        }
    }

    override fun updateError(id: Int, error: Exception) {
        synchronized(lock) {
            ContentValues().apply {
                // Only the status becomes 3; current and total keep their last recorded values,
                // and the exception itself is not stored.
                put(STATUS_COLUMN, 3)
            }.also { updateRow(id, it) }
        }
    }

    override fun deleteTask(id: Int): Boolean {
        synchronized(lock) {
            val affectRows = database.delete(TABLE_NAME, "$ID_COLUMN = ?", arrayOf(id.toString()))
            // True only when a row with this id existed and was removed.
            return affectRows != 0
        }
    }

    override fun clear() {
        // A null where clause removes every row but keeps the table.
        synchronized(lock) { database.delete(TABLE_NAME, null, null) }
    }

    private fun updateRow(id: Int, values: ContentValues) {
        // The affected-row count is ignored, so updating an id that was never saved does nothing
        // and raises no error.
        database.update(TABLE_NAME, values, "$ID_COLUMN = ? ", arrayOf(id.toString()))
    }

    private fun cursorToModel(cursor: Cursor): DownloadTaskModel {
        return DownloadTaskModel().apply {
            // Columns are looked up by name, which works because the query selects every column of
            // the table.
            id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN))
            url = cursor.getString(cursor.getColumnIndex(URL_COLUMN))
            path = cursor.getString(cursor.getColumnIndex(PATH_COLUMN))
            name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN))
            status = cursor.getInt(cursor.getColumnIndex(STATUS_COLUMN))
            current = cursor.getLong(cursor.getColumnIndex(CURRENT_COLUMN))
            total = cursor.getLong(cursor.getColumnIndex(TOTAL_COLUMN))
        }
    }
}
