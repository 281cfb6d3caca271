/*
 * Base for per-task file sinks: a factory builds one per task, and openStream comes before
 * closeStream.
 */
package com.bravilia.transfermanager.download.stream

import com.bravilia.transfermanager.download.task.IDownloadTask
import java.io.OutputStream

abstract class IDownloadStream(protected val task: IDownloadTask) {

    interface Factory {

        fun createStream(task: IDownloadTask): IDownloadStream
    }

    abstract fun openStream(path: String): OutputStream

    abstract fun closeStream()
}
