package com.bravilia.transfermanager.download

import com.bravilia.transfermanager.Logger
import com.bravilia.transfermanager.download.cache.DownloadCacheHandler
import com.bravilia.transfermanager.download.cache.DownloadTaskModel
import com.bravilia.transfermanager.download.cache.NoCacheHandler
import com.bravilia.transfermanager.download.connection.DownloadUrlConnection
import com.bravilia.transfermanager.download.connection.IDownloadConnection
import com.bravilia.transfermanager.download.stream.DefaultDownloadStream
import com.bravilia.transfermanager.download.stream.IDownloadStream
import com.bravilia.transfermanager.download.task.DownloadInternalListener
import com.bravilia.transfermanager.download.task.DownloadTask
import com.bravilia.transfermanager.download.task.IDownloadTask
import com.bravilia.transfermanager.id.UrlPathIdGenerator
import com.bravilia.transfermanager.monitor.MonitorListener
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs download tasks on its executor. It keeps the tasks that are queued or running by id (for
 * isDownloading, pause and cancel) and the paused ones with their config (for resume), and writes
 * each task's state to its cache handler.
 *
 * DownloadListener has no progress callback of its own: every progress step of a task reaches
 * its listener through onTaskPause, as does the pause itself (the listener tells the two apart by
 * whether it asked for the pause).
 */
class DownloadManager private constructor(builder: Builder) {

    private val connectionFactory: IDownloadConnection.Factory = builder.connectionFactory
            ?: object : IDownloadConnection.Factory {
                override fun create(task: IDownloadTask): IDownloadConnection = DownloadUrlConnection(task)
            }
    private val streamFactory: IDownloadStream.Factory = builder.streamFactory
            ?: object : IDownloadStream.Factory {
                override fun createStream(task: IDownloadTask): IDownloadStream = DefaultDownloadStream(task)
            }
    private val executor: Executor = builder.executor ?: Executors.newSingleThreadExecutor()
    private val cacheHandler: DownloadCacheHandler = builder.cacheHandler ?: NoCacheHandler()
    private val monitorListener: MonitorListener? = builder.monitorListener

    /** Tasks that are queued or running. */
    private val tasks = ConcurrentHashMap<Int, DownloadTask>()
    /** The config each queued or running task was built with. */
    private val configs = ConcurrentHashMap<Int, DownloadConfig>()
    /** Paused tasks, for resume. */
    private val pausedTasks = ConcurrentHashMap<Int, PausedTask>()

    private class PausedTask(val task: DownloadTask, val listener: DownloadListener, val config: DownloadConfig)

    init {
        if (builder.debug) Logger.enabled = true
    }

    private val internalListener = object : DownloadInternalListener {
        override fun onStart(task: IDownloadTask) {
            cacheHandler.saveTask(DownloadTaskModel().apply {
                id = task.id
                url = task.url
                path = task.directory
                name = task.fileName
                status = STATUS_STARTED
                current = task.downloadedBytes
                total = task.totalBytes
            })
            task.listener?.onTaskStart(task)
        }

        override fun onError(task: IDownloadTask, e: Exception) {
            release(task)
            cacheHandler.updateError(task.id, e)
            task.listener?.onTaskFailed(task, e)
        }

        override fun onProgress(task: IDownloadTask, shouldReport: Boolean) {
            // The cache is written only on the throttled reports, the listener hears every step.
            if (shouldReport) cacheHandler.updateProgress(task.id, task.downloadedBytes, task.totalBytes)
            task.listener?.onTaskPause(task)
        }

        override fun onFinish(task: IDownloadTask) {
            release(task)
            cacheHandler.markComplete(task.id, task.downloadedBytes, task.totalBytes)
            task.listener?.onTaskComplete(task)
        }
    }

    /**
     * Queues the download of [url] into [directory]/[fileName] and returns the task id. The
     * config's unset parts are filled from this manager; without an id generator the id comes from
     * url and target path. When a task with the same id is already queued or running, no second one
     * starts: it reports to [listener] from now on.
     *
     * A download resumes from config.rangeStart, or else from where a paused task of the same id
     * stopped, or else from the cached progress of the id; a resume needs the partial file, so
     * without it the download starts over.
     */
    fun download(url: String, directory: String, fileName: String, listener: DownloadListener, config: DownloadConfig): Int {
        if (config.connectionFactory == null) config.connectionFactory = connectionFactory
        if (config.streamFactory == null) config.streamFactory = streamFactory
        val defaultIdGenerator = config.idGenerator == null
        if (defaultIdGenerator) config.idGenerator = UrlPathIdGenerator(url, "$directory/$fileName")
        if (config.monitorListener == null) config.monitorListener = monitorListener

        val id = config.idGenerator!!.id
        tasks[id]?.let { running ->
            Logger.info(TAG, "Task(id = $id) is already queued, it reports to the new listener.")
            running.setListener(listener)
            return id
        }
        val paused = pausedTasks.remove(id)

        val partLength = File(tempPath(directory, fileName)).let { if (it.isFile) it.length() else 0L }
        if (config.rangeStart <= 0 && paused != null) {
            config.rangeStart = paused.task.downloadedBytes
        }
        if (config.rangeStart <= 0) {
            val cached = cacheHandler.getTask(id)
            if (cached != null && cached.status != STATUS_COMPLETE && cached.current in 1..partLength) {
                config.rangeStart = cached.current
            }
        }
        if (config.rangeStart > partLength) {
            Logger.warn(TAG, "Task(id = $id): no partial file holds ${config.rangeStart} bytes, downloading from the start.")
            config.rangeStart = 0
        }

        val task = DownloadTask.Builder()
                .url(url)
                .directory(directory)
                .fileName(fileName)
                .applyConfig(config)
                .build()
        if (defaultIdGenerator) config.idGenerator = null
        task.setListener(listener)
        task.setInternalListener(internalListener)
        val running = tasks.putIfAbsent(id, task)
        if (running != null) {
            running.setListener(listener)
            return id
        }
        configs[id] = config
        executor.execute(task)
        return id
    }

    /**
     * Stops the task after the chunk it is writing; its partial file stays for resume. The listener
     * hears onTaskPause at once.
     */
    fun pause(id: Int) {
        val task = tasks.remove(id) ?: return
        val config = configs.remove(id)
        task.pause()
        val listener = task.listener
        if (listener != null && config != null) {
            pausedTasks[id] = PausedTask(task, listener, config)
        }
        cacheHandler.updateProgress(id, task.downloadedBytes, task.totalBytes)
        listener?.onTaskPause(task)
    }

    /**
     * Queues a paused task again, from the bytes it had written, with the same listener and config.
     */
    fun resume(id: Int) {
        val paused = pausedTasks.remove(id) ?: return
        val task = paused.task
        val config = paused.config.copy(rangeStart = maxOf(task.downloadedBytes, paused.config.rangeStart))
        download(task.url, task.directory, task.fileName, paused.listener, config)
    }

    /** Stops the task and forgets it, with its cached state. */
    fun cancel(id: Int) {
        tasks.remove(id)?.cancel()
        configs.remove(id)
        pausedTasks.remove(id)
        cacheHandler.deleteTask(id)
    }

    /** True while a task with this id is queued or running. */
    fun isDownloading(id: Int): Boolean = tasks.containsKey(id)

    private fun release(task: IDownloadTask) {
        if (task is DownloadTask && tasks.remove(task.id, task)) {
            configs.remove(task.id)
        }
    }

    /** DownloadTask writes into "<full path>_temp" and moves it to the full path on success. */
    private fun tempPath(directory: String, fileName: String) = "$directory/${fileName}_temp"

    private fun DownloadConfig.copy(rangeStart: Long): DownloadConfig {
        val source = this
        return DownloadConfig().apply {
            headers = HashMap(source.headers)
            this.rangeStart = rangeStart
            rangeEnd = source.rangeEnd
            enabled = source.enabled
            threadCount = source.threadCount
            connectionFactory = source.connectionFactory
            streamFactory = source.streamFactory
            idGenerator = source.idGenerator
            monitorListener = source.monitorListener
        }
    }

    class Builder {
        internal var connectionFactory: IDownloadConnection.Factory? = null
        internal var streamFactory: IDownloadStream.Factory? = null
        internal var executor: Executor? = null
        internal var cacheHandler: DownloadCacheHandler? = null
        internal var monitorListener: MonitorListener? = null
        internal var debug: Boolean = false

        fun connectionFactory(factory: IDownloadConnection.Factory) = apply { connectionFactory = factory }

        fun streamFactory(factory: IDownloadStream.Factory) = apply { streamFactory = factory }

        fun executor(executor: Executor) = apply { this.executor = executor }

        fun cacheHandler(handler: DownloadCacheHandler) = apply { cacheHandler = handler }

        /** Told about every failed task, with the task's network report. */
        fun monitorListener(listener: MonitorListener) = apply { monitorListener = listener }

        /** Turns on the engine's debug and info log. */
        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun build() = DownloadManager(this)
    }

    private companion object {
        private const val TAG = "DownloadManager"
        /** DownloadTaskModel status of a started task; SqliteCacheHandler writes 2, 3 and 4 later. */
        private const val STATUS_STARTED = 1
        private const val STATUS_COMPLETE = 4
    }
}
