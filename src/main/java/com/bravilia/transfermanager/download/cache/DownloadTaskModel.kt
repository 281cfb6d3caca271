/*
 * Holds one download task row as mutable fields and turns it into column-keyed values. The
 * companion names the table and columns, and the SQLite schema and handler use the same names.
 */
package com.bravilia.transfermanager.download.cache

import android.content.ContentValues

class DownloadTaskModel {
    var id: Int = 0
    var url: String = ""
    var path: String = ""
    var name: String = ""
    /**
     * SqliteCacheHandler writes 2 on progress, 3 on error and 4 on completion; other values come
     * only from a saved model.
     */
    var status: Int = 0
    var current: Long = 0
    var total: Long = 0

    /**
     * Every field, id included, goes under its column name, so a replace with these values
     * rewrites the whole row for that id.
     */
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put(ID_COLUMN, id)
            put(URL_COLUMN, url)
            put(PATH_COLUMN, path)
            put(NAME_COLUMN, name)
            put(STATUS_COLUMN, status)
            put(CURRENT_COLUMN, current)
            put(TOTAL_COLUMN, total)
        }
    }

    companion object {
        const val TABLE_NAME = "DownloadTaskTable"
        const val ID_COLUMN = "_id"
        const val URL_COLUMN = "url"
        const val PATH_COLUMN = "path"
        const val NAME_COLUMN = "name"
        const val STATUS_COLUMN = "status"
        const val CURRENT_COLUMN = "current"
        const val TOTAL_COLUMN = "total"
    }
}
