/*
 * Declares the public view of an upload task: its id, state and priority, byte progress, listener,
 * and the target URL, file and request settings it uploads with.
 */
package com.bravilia.transfermanager.upload.task

import com.bravilia.transfermanager.upload.UploadListener

abstract class IUploadTask {
    abstract val id: Int
    abstract val state: Int
    abstract var priority: Int

    abstract val listener: UploadListener?
    abstract fun setListener(listener: UploadListener)

    abstract var uploadedBytes: Long
    abstract val totalBytes: Long

    abstract val url: String
    abstract val filePath: String
    abstract val fileName: String
    abstract val contentType: String
    abstract val fieldName: String
}
