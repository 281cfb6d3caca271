/*
 * Adapts the download connection contract to a single HTTP call. Headers collected by
 * addRequestHeader are sent when connect calls BaseHttpCall.execute, and the returned Response is
 * kept. The input stream, content length and response headers are all read from that stored
 * response, so connect must come first. close releases the response body.
 */
package com.cybezo.io.offline

import com.cybezo.net.Header
import com.cybezo.net.base.BaseHttpCall
import com.bravilia.transfermanager.download.connection.IDownloadConnection
import com.bravilia.transfermanager.download.task.IDownloadTask
import okhttp3.Response
import java.io.InputStream

class CybezoOfflineConnection(task: IDownloadTask) : IDownloadConnection(task) {
    private var response: Response? = null
    /**
     * Headers added after connect are not sent, because connect reads this list only once.
     */
    private val headers = mutableListOf<Header>()

    override fun addRequestHeader(name: String, value: String) {
        headers.add(Header(name, value))
    }

    @Throws(Exception::class)
    override fun connect(url: String) {
        response = BaseHttpCall.execute(url, 0, 0, *headers.toTypedArray())
    }

    override fun openInputStream(): InputStream {
        // Reading before connect throws here rather than failing later on a null response.
        return (response ?: throw IllegalStateException("you should call request() before getInputStream()"))
                .body()!!
                .byteStream()
    }

    override val contentLength: Long
        get() = response!!.body()!!.contentLength()

    override val responseHeaderFields: Map<String, String>
        get() {
            val map = hashMapOf<String, String>()
            response!!.headers().names().forEach { name ->
                val value = response!!.headers()[name]!!
                map[name] = value
            }
            return map
        }

    override val requestHeaderFields: Map<String, String>
        get() {
            val map = hashMapOf<String, String>()
            // When a name was added twice, the later value replaces the earlier one.
            headers.forEach { map[it.name] = it.value }
            return map
        }

    override fun close() {
        // Does nothing if connect never produced a response.
        response?.body()?.close()
    }

    class Factory : IDownloadConnection.Factory {
        override fun create(task: IDownloadTask): IDownloadConnection {
            return CybezoOfflineConnection(task)
        }
    }
}
