/*
 * Holds one upload job's settings and progress and runs it on a worker thread. The Builder fills a
 * task from a URL, path, listener and UploadConfig, then build() installs the factories, takes an
 * id and creates the network monitor. run() opens a file provider and processor from the
 * factories, copies headers into the processor, uploads, reads the response, and reports start,
 * progress, success or failure to the internal listener. pause() and cancel() may come from
 * another thread: they set volatile flags that run() checks between steps, and they forward to the
 * current processor.
 */
package com.bravilia.transfermanager.upload.task

import android.text.TextUtils
import com.bravilia.transfermanager.Logger
import com.bravilia.transfermanager.id.IdGenerator
import com.bravilia.transfermanager.monitor.MonitorListener
import com.bravilia.transfermanager.monitor.NetworkMonitor
import com.bravilia.transfermanager.upload.UploadConfig
import com.bravilia.transfermanager.upload.UploadListener
import com.bravilia.transfermanager.upload.processor.IUploadProcessor
import com.bravilia.transfermanager.upload.provider.IFileProvider
import java.io.File
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 保存任务的基本信息，例如文件路径，上传地址，上传进度等
 */
internal class UploadTask private constructor(): IUploadTask(), Comparable<UploadTask>, Runnable {
    private companion object {
        private const val TAG = "UploadTask"
        private const val DEFAULT_CONTENT_TYPE = "multipart/form-data; charset=utf-8"
        private const val DEFAULT_FIELD_NAME = "file"
    }

    /** -1 until an id has been taken from the id generator */
    private var taskId: Int = -1
    /**
     * Taken lazily from idGenerator and cached in taskId; build() reads it, so every built task
     * holds its id before equals or hashCode use taskId.
     */
    override val id: Int
        get() {
            if (taskId == -1) {
                taskId = idGenerator.id
            }
            return taskId
        }
    override val state: Int
        get() = stateCounter.get()

    override var priority: Int
        get() = priorityCounter.get()
        set(value) {
            priorityCounter.set(value)
        }
    private var currentBytes: Long = 0L
    /**
     * Setting this feeds the network monitor and fires onTaskProgress on the internal listener.
     */
    override var uploadedBytes: Long
        get() = currentBytes
        set(value) {
            currentBytes = value
            networkMonitor.update(value)
            internalListener?.onTaskProgress(this)
        }
    override var totalBytes: Long = 0L
        internal set
    private var uploadListener: UploadListener? = null
    override val listener: UploadListener?
        get() = uploadListener

    override fun setListener(listener: UploadListener) {
        uploadListener = listener
    }

    override var url: String = ""
        private set
    override var filePath: String = ""
        private set
    /** falls back to the last segment of the file path when not set */
    override var fileName: String = ""
        get() {
            if (field.isEmpty()) {
                // For "/sdcard/a/b.jpg" the last separator is at 9, so the name is "b.jpg"; with
                // no separator the index is -1 + 1 = 0 and the whole path is used. The result is
                // cached in the field.
                val lastIndex = filePath.lastIndexOf(File.separator) + 1
                field = filePath.substring(lastIndex)
            }
            return field
        }
        private set
    override var contentType: String = DEFAULT_CONTENT_TYPE
        private set
    override var fieldName: String = DEFAULT_FIELD_NAME
        private set

    private lateinit var idGenerator: IdGenerator
    private var internalListener: UploadInternalListener? = null
    private lateinit var networkMonitor: NetworkMonitor
    private var monitorListener: MonitorListener? = null
    private lateinit var fileFactory: IFileProvider.Factory
    private lateinit var processorFactory: IUploadProcessor.Factory
    @Volatile
    private var processor: IUploadProcessor? = null

    /**true if task has been canceled*/
    @Volatile
    private var canceled = false
    /**true if task has been paused*/
    @Volatile
    private var paused = false
    private val headers = HashMap<String, String>()

    private val stateCounter = AtomicInteger(-1)
    private val priorityCounter = AtomicInteger(0)

    internal fun setInternalListener(listener: UploadInternalListener) { internalListener = listener }

    /**
     * @return > 0 if other has high priority
     */
    override fun compareTo(other: UploadTask): Int = other.priority - priority

    @Suppress("BlockingMethodInNonBlockingContext")
    override fun run() {
        // A task paused or canceled while queued ends here with no state change and no callbacks.
        if (canceled || paused) {
            Logger.warn(TAG, "UploadTask(id = $taskId) has been canceled or paused before start.")
            return
        }

        var fileProvider: IFileProvider? = null
        try {
            fileProvider = fileFactory.create(this)
            processor = processorFactory.create(this, fileProvider)
            // Catches a pause or cancel that arrived before the processor existed, when there was
            // nothing to forward it to; the finally block still closes what was opened.
            if (canceled || paused) return
            // Counts bytes already sent plus the provider's length: resuming at 400 with a length
            // of 600 gives 1000.
            totalBytes = uploadedBytes.plus(fileProvider.getLength())
            // started
            stateCounter.set(1)

            Logger.debug(TAG, "UploadTask(id = $taskId) start to upload file at $filePath")
            internalListener?.onTaskStart(this)

            // Headers must reach the processor before upload() sends the request.
            for ((k, v) in headers) {
                processor!!.addRequestProperty(k, v)
            }
            // uploading
            stateCounter.set(2)
            processor!!.upload(url)

            // If upload returns normally after a pause or cancel, the response is not read, state
            // stays 2 and no success or failure callback is sent.
            if (canceled || paused) return
            val respContent = processor!!.readResponse()
            // finished
            stateCounter.set(5)
            internalListener?.onTaskSucceeded(this, respContent)
        } catch (e: Exception) {
            // failed
            stateCounter.set(3)
            Logger.debug(TAG, "Task(id = $taskId) is failed.", e)
            internalListener?.onTaskFailed(this, e)
            monitorListener?.onFailure(e, networkMonitor.toString())
        } finally {
            // Runs on every exit, including the early returns, so the provider and processor are
            // closed whenever they were created.
            fileProvider?.close()
            processor?.close()
        }
    }

    internal fun pause() {
        // The flag is set first so run() still sees it when the processor does not exist yet.
        paused = true
        processor?.pause()
    }
    internal fun cancel() {
        canceled = true
        processor?.cancel()
    }

    override fun equals(other: Any?): Boolean = (other is UploadTask) && other.taskId == taskId
    override fun hashCode(): Int = taskId

    /**
     * Writes straight into one task instance; applyConfig must supply both factories and an id
     * generator before build(), or the lateinit reads there throw.
     */
    internal class Builder {
        private val task: UploadTask = UploadTask()
        private lateinit var fileFactory: IFileProvider.Factory
        private lateinit var processorFactory: IUploadProcessor.Factory

        fun setUrl(url: String): Builder {
            task.url = url
            return this
        }
        fun setFilePath(path: String): Builder {
            task.filePath = path
            return this
        }
        fun setListener(l: UploadListener?): Builder {
            task.uploadListener = l
            return this
        }

        fun applyConfig(config: UploadConfig): Builder {
            if (config.fileFactory != null) fileFactory = config.fileFactory!!
            if (config.processorFactory != null) processorFactory = config.processorFactory!!
            if (!TextUtils.isEmpty(config.fileName)) task.fileName = config.fileName
            if (!TextUtils.isEmpty(config.fieldName)) task.fieldName = config.fieldName
            if (!TextUtils.isEmpty(config.contentType)) task.contentType = config.contentType
            if (config.headers.isNotEmpty()) task.headers.putAll(config.headers)
            // Sets the field rather than uploadedBytes, so no progress event fires and the network
            // monitor, not yet created, is not touched.
            if (config.uploadedBytes > 0) task.currentBytes = config.uploadedBytes
            if (config.idGenerator != null) task.idGenerator = config.idGenerator!!
            if (config.monitorListener != null) task.monitorListener = config.monitorListener
            return this
        }

        fun build(): UploadTask {
            task.fileFactory = fileFactory
            task.processorFactory = processorFactory
            task.networkMonitor = NetworkMonitor(task.id, -1)
            return task
        }
    }
}
