package com.bravilia.transfermanager.upload

import com.bravilia.transfermanager.upload.task.IUploadTask

/**
 * Callbacks of one upload task, called on the manager's executor thread. A paused or canceled
 * task calls none of them again.
 */
interface UploadListener {
    fun onTaskStart(task: IUploadTask)

    /** Called after every chunk written; task.uploadedBytes and task.totalBytes tell how far. */
    fun onTaskProgress(task: IUploadTask)

    /** The server accepted the file; [response] is its answer body. */
    fun onTaskSucceeded(task: IUploadTask, response: String)

    fun onTaskFailed(task: IUploadTask, exception: Exception)
}
