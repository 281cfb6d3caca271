/*
 * Callbacks for a download task's lifecycle: start, pause, completion, and failure with the
 * exception that caused it.
 */
package com.bravilia.transfermanager.download

import com.bravilia.transfermanager.download.task.IDownloadTask

interface DownloadListener {
    fun onTaskStart(task: IDownloadTask)

    fun onTaskFailed(task: IDownloadTask, exception: Exception)

    fun onTaskPause(task: IDownloadTask)

    fun onTaskComplete(task: IDownloadTask)
}
