/*
 * Callbacks a download task makes to its owner during its run.
 */
package com.bravilia.transfermanager.download.task

interface DownloadInternalListener {

    fun onStart(task: IDownloadTask)

    fun onError(task: IDownloadTask, e: Exception)

    fun onProgress(task: IDownloadTask, shouldReport: Boolean)

    fun onFinish(task: IDownloadTask)
}
