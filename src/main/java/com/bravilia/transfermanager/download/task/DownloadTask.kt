/*
 * Runs one download on a worker thread, built by Builder from a DownloadConfig. run sends headers
 * (with a range header when resuming), connects and checks free storage. It then copies the
 * response into a temporary file next to the target, feeding a NetworkMonitor and calling the
 * internal listener for every chunk. On success the temp file replaces the target, cancel or pause
 * leave the temp file in place, and any exception marks the task failed. Higher priority sorts
 * first.
 */
package com.bravilia.transfermanager.download.task

import android.os.SystemClock
import com.bravilia.transfermanager.Logger
import com.bravilia.transfermanager.Utils
import com.bravilia.transfermanager.download.DownloadConfig
import com.bravilia.transfermanager.download.DownloadListener
import com.bravilia.transfermanager.download.connection.IDownloadConnection
import com.bravilia.transfermanager.download.stream.IDownloadStream
import com.bravilia.transfermanager.exception.NoEnoughSpaceException
import com.bravilia.transfermanager.id.IdGenerator
import com.bravilia.transfermanager.monitor.MonitorListener
import com.bravilia.transfermanager.monitor.NetworkMonitor
import java.io.File
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class DownloadTask : IDownloadTask, Comparable<DownloadTask>, Runnable {

    private companion object {

        private const val TAG = "DownloadTask"
        private const val BUFFER_SIZE = 1024
        private const val MIN_BYTES_FOR_REPORT = 64 * 1024 // 64 KB
        private const val MIN_INTERVAL_MILLIS = 2 * 1000L // 2 s

        /**
         * A report is due only when more than 64 KB and more than 2 s have both passed: 100 KB
         * after 1.5 s gives false.
         */
        fun shouldReport(bytesDelta: Long, timeDelta: Long): Boolean {
            return bytesDelta > MIN_BYTES_FOR_REPORT && timeDelta > MIN_INTERVAL_MILLIS
        }
    }

    /**
     * Set only if the config has one; build reads id, so building without it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var idGenerator: IdGenerator

    private var downloadListener: DownloadListener? = null

    override val listener: DownloadListener?
        get() = downloadListener

    private var internalListener: DownloadInternalListener? = null

    private var monitorListener: MonitorListener? = null

    private lateinit var connection: IDownloadConnection

    private lateinit var outputStream: IDownloadStream

    private lateinit var networkMonitor: NetworkMonitor

    /**
     * Written by cancel from another thread; volatile so that the copy loop sees it on its next
     * check.
     */
    @Volatile
    private var canceled = false

    @Volatile
    private var paused = false

    private val headers: MutableMap<String, String> = HashMap()

    // -1 until an id has been taken from the id generator
    private var taskId: Int = -1

    /**
     * Taken from the generator on first read and cached; build reads it, so every built task has
     * its id fixed.
     */
    override val id: Int

        get() {
            if (taskId == -1) {
                taskId = idGenerator.id
            }
            return taskId
        }

    override var url: String

        private set

    /**
     * Starts at config.rangeStart for a resume, else 0, and grows with each written chunk; run
     * treats a positive value as a resume.
     */
    override var downloadedBytes: Long

        private set

    override var totalBytes: Long

        private set

    // -1 initial, 1 connected, 2 downloading, 3 failed, 4 paused, 5 success
    private val statusCounter = AtomicInteger(-1)

    override val status: Int

        get() = statusCounter.get()

    override var directory: String

        private set

    override var fileName: String

        private set

    private val priorityCounter = AtomicInteger(0)

    override var priority: Int

        get() = priorityCounter.get()

        set(priority) {
            priorityCounter.set(priority)
        }

    init {
        url = ""
        downloadedBytes = 0
        totalBytes = 0
        directory = ""
        fileName = ""
    }

    override fun run() {
        // A task canceled or paused before it started returns here without connecting or opening
        // the file.
        if (canceled || paused) {
            Logger.warn(TAG, "Task(id = $taskId) has been canceled or paused before start.")
            return
        }

        try {
            // Asks the server only for bytes from downloadedBytes onward, so the stream can append
            // at that offset.
            if (downloadedBytes > 0) {
                val rangeHeader = Utils.createRangeHeader(downloadedBytes)
                headers[rangeHeader.first] = rangeHeader.second
            }
            if (headers.isNotEmpty()) {
                for ((key, value) in headers) {
                    connection.addRequestHeader(key, value)
                }
            }
            connection.connect(url)
            val contentLength: Long = connection.contentLength
            val availableSize: Long = Utils.getAvailableStorageSize()
            // When resuming, contentLength is used as the remaining length (see totalBytes below),
            // so only the bytes still to come are checked against free storage.
            if (availableSize < contentLength) {
                throw NoEnoughSpaceException(contentLength, availableSize)
            }
            statusCounter.set(1)
            Logger.info(TAG, "Task(id = $taskId) start to be executed and save at ${getFullPath()}")
            internalListener?.onStart(this)
            val tempFile = File(getTempPath())

            // A fresh download drops any leftover temp file; a resume keeps it, because its stream
            // seeks into it and needs it to exist.
            if (downloadedBytes <= 0) {
                if (tempFile.exists()) {
                    Logger.warn(TAG, "task(id = $taskId): in order to redownload file," +
                            "we delete file at ${getTempPath()} firstly.")
                    tempFile.delete()
                }
            } else {
                Logger.info(TAG, "task(id = $taskId): download file by range($downloadedBytes).")
            }

            Utils.createFileWithParents(tempFile)
            val os = outputStream.openStream(getTempPath())
            val inputStream = connection.openInputStream()
            val buffer = ByteArray(BUFFER_SIZE)
            // With 1,000 bytes saved and 4,000 still to come, totalBytes becomes 5,000; this
            // replaces any rangeEnd set by applyConfig.
            totalBytes = if (downloadedBytes > 0) contentLength + downloadedBytes else contentLength

            statusCounter.set(2)
            var bytes = inputStream.read(buffer)
            var lastReportBytes = downloadedBytes
            var lastReportTime = SystemClock.elapsedRealtime()
            // Each pass writes up to 1024 bytes; cancel and pause are seen only between reads, so
            // a blocked read delays them.
            while (bytes != -1 && !canceled && !paused) {
                os.write(buffer, 0, bytes)
                downloadedBytes += bytes
                networkMonitor.update(downloadedBytes)

                val t = SystemClock.elapsedRealtime()
                val bl = downloadedBytes - lastReportBytes
                // The listener hears about every chunk; the flag is true only when both thresholds
                // are crossed, and then the baseline moves to this chunk.
                if (shouldReport(bl, t - lastReportTime)) {
                    internalListener?.onProgress(this, true)
                    lastReportBytes = downloadedBytes
                    lastReportTime = t
                } else {
                    internalListener?.onProgress(this, false)
                }

                bytes = inputStream.read(buffer)
            }

            when {
                canceled -> Logger.info(TAG, "Task(id = $taskId) is canceled.")
                paused -> {
                    // Pushes buffered bytes into the temp file so that its contents match
                    // downloadedBytes for a later resume.
                    os.flush()
                    statusCounter.set(4)
                    Logger.info(TAG, "Task(id = $taskId) is paused.")
                }
                else -> {
                    // Closed (an encrypting stream writes its end here) before the file is moved
                    // and the finish reported, so whoever reads it on finish reads it whole.
                    outputStream.closeStream()
                    val targetFile = File(getFullPath())
                    // Removes an older file at the target so the temp file can be moved into its
                    // place; status 5 and onFinish come only after the move.
                    if (targetFile.exists()) {
                        targetFile.delete()
                    }
                    Utils.moveFile(getTempPath(), getFullPath())
                    statusCounter.set(5)
                    internalListener?.onFinish(this)
                }
            }

        } catch (e: Exception) {
            // Any exception from connecting, the space check, file work or the copy ends here.
            statusCounter.set(3)
            Logger.info(TAG, "Task(id = $taskId) is failed.", e)
            internalListener?.onError(this, e)
            monitorListener?.onFailure(e, networkMonitor.toString())
        } finally {
            // Both the connection and the stream are closed on every exit, including cancel, pause
            // and error (a finished download's stream is closed already).
            connection.close()
            outputStream.closeStream()
        }
    }

    fun comparePriority(other: DownloadTask): Int {
        // Higher priority sorts first: this at 5 against other at 3 gives -2, so this comes before
        // other.
        return other.priority - priority
    }

    override fun compareTo(other: DownloadTask): Int = comparePriority(other)

    override fun setListener(listener: DownloadListener) {
        downloadListener = listener
    }

    fun cancel() {
        canceled = true
    }

    fun pause() {
        paused = true
    }

    fun setInternalListener(listener: DownloadInternalListener) {
        internalListener = listener
    }

    /**
     * The download is written here and reaches the target path only through the move on success.
     */
    private fun getTempPath(): String = "${getFullPath()}_temp"

    private fun getFullPath(): String = String.format("%s/%s", directory, fileName)

    override fun equals(other: Any?): Boolean {
        return other is DownloadTask && other.taskId == taskId
    }

    override fun hashCode(): Int {
        return taskId
    }

    private constructor()

    /**
     * Call applyConfig before build: build needs both factories and the id generator from the
     * config, and throws if any of them is unset.
     */
    class Builder {
        private lateinit var connectionFactory: IDownloadConnection.Factory
        private lateinit var streamFactory: IDownloadStream.Factory
        private val task = DownloadTask()
        fun url(url: String): Builder {
            task.url = url
            return this
        }

        fun directory(path: String): Builder {
            task.directory = path
            return this
        }

        fun fileName(name: String): Builder {
            task.fileName = name
            return this
        }

        fun applyConfig(config: DownloadConfig): Builder {
            config.connectionFactory?.let { connectionFactory = it }
            config.streamFactory?.let { streamFactory = it }
            if (config.headers.isNotEmpty()) {
                task.headers.putAll(config.headers)
            }
            if (config.rangeStart > 0) {
                task.downloadedBytes = config.rangeStart
            }
            if (config.rangeEnd > 0) {
                task.totalBytes = config.rangeEnd
            }
            config.idGenerator?.let { task.idGenerator = it }
            config.monitorListener?.let { task.monitorListener =  it }
            task.priority = config.threadCount
            return this
        }

        fun build(): DownloadTask {
            task.connection = connectionFactory.create(task)
            task.outputStream = streamFactory.createStream(task)
            task.networkMonitor = NetworkMonitor(task.id, 1)
            return task
        }
    }
}
