/*
 * Callbacks a task uses to report its start, progress, success with the response text, or failure.
 */
package com.bravilia.transfermanager.upload.task

internal interface UploadInternalListener {
    fun onTaskStart(task: IUploadTask)
    fun onTaskFailed(task: IUploadTask, exception: Exception)
    fun onTaskSucceeded(task: IUploadTask, respContent: String)
    fun onTaskProgress(task: IUploadTask)
}
