/*
 * Abstract network connection for one download task, built through Factory so the downloader can
 * change transports; Configuration supplies optional timeouts.
 */
package com.bravilia.transfermanager.download.connection

import com.bravilia.transfermanager.download.task.IDownloadTask
import java.io.InputStream

abstract class IDownloadConnection(
    protected val task: IDownloadTask,
    protected val configuration: Configuration? = null
) {

    abstract fun openInputStream(): InputStream
    abstract fun connect(url: String)
    abstract fun addRequestHeader(name: String, value: String)
    abstract fun close()
    abstract val contentLength: Long
    abstract val responseHeaderFields: Map<String, String>
    abstract val requestHeaderFields: Map<String, String>

    interface Configuration {
        // -1 means unset; DownloadUrlConnection applies only values above zero.
        val readTimeout: Int get() = -1
        val connectTimeout: Int get() = -1
    }

    interface Factory {
        fun create(task: IDownloadTask): IDownloadConnection
    }
}
