/*
 * Contract for storing download task records by integer id, so the downloader can record and later
 * read back each task's progress and outcome.
 */
package com.bravilia.transfermanager.download.cache

interface DownloadCacheHandler {
    fun getTask(id: Int): DownloadTaskModel?
    fun saveTask(model: DownloadTaskModel)
    fun updateError(id: Int, error: Exception)
    fun updateProgress(id: Int, current: Long, total: Long)
    fun markComplete(id: Int, current: Long, total: Long)
    fun deleteTask(id: Int): Boolean
    fun clear()
}
