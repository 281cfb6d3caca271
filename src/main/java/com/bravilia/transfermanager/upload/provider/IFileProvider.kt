/*
 * Abstract source of upload bytes for a task. getLength must equal the number of bytes openStream
 * yields, because the HTTP processor declares that number as the fixed body length.
 */
package com.bravilia.transfermanager.upload.provider

import com.bravilia.transfermanager.upload.task.IUploadTask
import java.io.IOException
import java.io.InputStream

abstract class IFileProvider(protected val task: IUploadTask) {

    @Throws(IOException::class)
    abstract fun openStream(): InputStream

    abstract fun getLength(): Long

    abstract fun close()

    interface Factory {
        fun create(task: IUploadTask): IFileProvider
    }
}
