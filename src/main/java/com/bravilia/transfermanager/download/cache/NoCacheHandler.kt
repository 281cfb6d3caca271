/*
 * Cache handler that keeps nothing: lookups always return null, writes are dropped, and deletion
 * reports success, so callers behave as if the row were gone.
 */
package com.bravilia.transfermanager.download.cache

class NoCacheHandler : DownloadCacheHandler {
    override fun getTask(id: Int): DownloadTaskModel? = null

    override fun saveTask(model: DownloadTaskModel) {}

    override fun updateError(id: Int, error: Exception) {}

    override fun updateProgress(id: Int, current: Long, total: Long) {}

    override fun markComplete(id: Int, current: Long, total: Long) {}

    override fun deleteTask(id: Int): Boolean = true

    override fun clear() {}
}
