/*
 * Abstract contract for one upload attempt of a task's file, with bytes supplied by an
 * IFileProvider. Factory lets callers choose the implementation. In the HTTP implementation,
 * upload ignores its url argument and uses task.url, which was opened at construction.
 */
package com.bravilia.transfermanager.upload.processor

import com.bravilia.transfermanager.upload.provider.IFileProvider
import com.bravilia.transfermanager.upload.task.IUploadTask

abstract class IUploadProcessor(protected val task: IUploadTask, protected val fileProvider: IFileProvider) {

    @Throws(Exception::class)
    abstract fun getResponseCode2(): Int

    @Throws(Exception::class)
    abstract fun upload(url: String)

    abstract fun addRequestProperty(name: String, value: String)

    @Throws(Exception::class)
    abstract fun readResponse(): String

    abstract fun cancel()

    abstract fun pause()

    abstract fun close()

    interface Factory {
        fun create(task: IUploadTask, fileProvider: IFileProvider): IUploadProcessor
    }
}
