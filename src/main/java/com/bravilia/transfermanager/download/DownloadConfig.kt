/*
 * Mutable download settings filled in through a chained Builder: headers, a byte range, an enabled
 * flag, a thread count, connection and stream factories, an id generator and a monitor listener.
 * Each with* call writes straight into the one DownloadConfig the Builder holds. build returns
 * that same instance, so with* calls made after build still change it.
 */
package com.bravilia.transfermanager.download

import com.bravilia.transfermanager.download.connection.IDownloadConnection
import com.bravilia.transfermanager.download.stream.IDownloadStream
import com.bravilia.transfermanager.id.IdGenerator
import com.bravilia.transfermanager.monitor.MonitorListener

class DownloadConfig {
    var headers: HashMap<String, String> = HashMap()
    /**
     * Both range bounds default to -1, threadCount to 0 and enabled to false.
     */
    var rangeStart: Long = -1
    var rangeEnd: Long = -1
    var enabled: Boolean = false
    var threadCount: Int = 0
    /**
     * The factories, id generator and listener stay null unless their with* method is called.
     */
    var connectionFactory: IDownloadConnection.Factory? = null
    var streamFactory: IDownloadStream.Factory? = null
    var idGenerator: IdGenerator? = null
    var monitorListener: MonitorListener? = null

    class Builder {
        private val config = DownloadConfig()

        fun withConnectionFactory(connection: IDownloadConnection.Factory) = apply {
            config.connectionFactory = connection
        }

        fun withStreamFactory(stream: IDownloadStream.Factory) = apply {
            config.streamFactory = stream
        }

        fun withIdGenerator(idGenerator: IdGenerator) = apply {
            config.idGenerator = idGenerator
        }

        fun withRangeStart(rangeStart: Long) = apply {
            config.rangeStart = rangeStart
        }

        fun withRange(rangeStart: Long, rangeEnd: Long) = apply {
            config.rangeStart = rangeStart
            config.rangeEnd = rangeEnd
        }

        fun withEnabled(enabled: Boolean) = apply {
            config.enabled = enabled
        }

        fun withThreadCount(threadCount: Int) = apply {
            config.threadCount = threadCount
        }

        fun withHeader(name: String, value: String) = apply {
            // A repeated name replaces the earlier value; withHeaders merges the same way, with
            // incoming entries winning.
            config.headers[name] = value
        }

        fun withHeaders(headers: Map<String, String>) = apply {
            config.headers.putAll(headers)
        }

        fun withMonitorListener(monitorListener: MonitorListener) = apply {
            config.monitorListener = monitorListener
        }

        fun build() = config
    }
}
