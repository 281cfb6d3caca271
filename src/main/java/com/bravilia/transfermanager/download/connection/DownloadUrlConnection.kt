/*
 * Adapts a java.net.URLConnection to the IDownloadConnection contract for one task. The connection
 * object is built from the task's URL at construction, and any configured timeouts are applied
 * right away. Request headers must be added before connect or openInputStream, because
 * URLConnection rejects request properties once connected. close only closes the stream that
 * openInputStream returned.
 */
package com.bravilia.transfermanager.download.connection

import android.os.Build
import com.bravilia.transfermanager.download.task.IDownloadTask
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

class DownloadUrlConnection @JvmOverloads constructor(
    task: IDownloadTask,
    downloadConfig: IDownloadConnection.Configuration? = null
) : IDownloadConnection(task, downloadConfig) {

    /**
     * openConnection only builds the object; no network traffic happens until connect or
     * getInputStream.
     */
    private val connection: URLConnection = URL(task.url).openConnection()

    init {
        downloadConfig?.apply {
            // Only positive values are applied, so the interface default of -1 leaves
            // URLConnection's own timeouts in place.
            if (readTimeout > 0) connection.readTimeout = readTimeout
            if (connectTimeout > 0) connection.connectTimeout = connectTimeout
        }
    }

    private var inputStream: InputStream? = null

    /**
     * The stream is kept so that close can close it.
     */
    override fun openInputStream(): InputStream = connection.getInputStream().also { inputStream = it }

    override val contentLength: Long
        get() {
            // contentLengthLong needs API 24; older versions use the Int value, which is -1 when
            // the length is unknown or too large for an Int.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connection.contentLengthLong
            } else {
                connection.contentLength.toLong()
            }
        }

    override val requestHeaderFields: Map<String, String>
        get() = connection.requestProperties.let { properties ->
            HashMap<String, String>().apply {
                // Each value list is flattened with List.toString, so a header sent twice becomes
                // one string such as "[a, b]".
                properties.forEach { key, value -> put(key, value.toString()) }
            }
        }

    override val responseHeaderFields: Map<String, String>
        get() = connection.headerFields.let { headerFields ->
            HashMap<String, String>().apply {
                headerFields.forEach { key, value -> put(key, value.toString()) }
            }
        }

    override fun addRequestHeader(name: String, value: String) {
        connection.addRequestProperty(name, value)
    }

    /**
     * The url argument is ignored; the connection always targets the URL taken from the task at
     * construction.
     */
    override fun connect(url: String) {
        connection.connect()
    }

    override fun close() {
        inputStream?.close()
    }
}
