package com.bravilia.transfermanager.upload

import com.bravilia.transfermanager.Logger
import com.bravilia.transfermanager.id.UrlPathIdGenerator
import com.bravilia.transfermanager.monitor.MonitorListener
import com.bravilia.transfermanager.upload.processor.HttpUrlUploadProcessor
import com.bravilia.transfermanager.upload.processor.IUploadProcessor
import com.bravilia.transfermanager.upload.provider.IFileProvider
import com.bravilia.transfermanager.upload.provider.RandomFileProvider
import com.bravilia.transfermanager.upload.task.IUploadTask
import com.bravilia.transfermanager.upload.task.UploadInternalListener
import com.bravilia.transfermanager.upload.task.UploadTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs upload tasks on its executor and keeps the ones that are queued or running, by id, so they
 * can be paused or canceled. A task leaves the manager when it succeeds, fails, or is paused or
 * canceled.
 */
class UploadManager private constructor(builder: Builder) {

    private val executor: Executor = builder.executor ?: Executors.newSingleThreadExecutor()
    private val processorFactory: IUploadProcessor.Factory = builder.processorFactory
            ?: object : IUploadProcessor.Factory {
                override fun create(task: IUploadTask, fileProvider: IFileProvider): IUploadProcessor =
                        HttpUrlUploadProcessor(task, fileProvider)
            }
    private val fileProviderFactory: IFileProvider.Factory = builder.fileProviderFactory
            ?: object : IFileProvider.Factory {
                override fun create(task: IUploadTask): IFileProvider = RandomFileProvider(task)
            }
    private val monitorListener: MonitorListener? = builder.monitorListener

    private val tasks = ConcurrentHashMap<Int, UploadTask>()

    private val internalListener = object : UploadInternalListener {
        override fun onTaskStart(task: IUploadTask) {
            task.listener?.onTaskStart(task)
        }

        override fun onTaskFailed(task: IUploadTask, exception: Exception) {
            release(task)
            task.listener?.onTaskFailed(task, exception)
        }

        override fun onTaskSucceeded(task: IUploadTask, respContent: String) {
            release(task)
            task.listener?.onTaskSucceeded(task, respContent)
        }

        override fun onTaskProgress(task: IUploadTask) {
            task.listener?.onTaskProgress(task)
        }
    }

    /** Forgets a finished task, unless its id has been taken by a newer task meanwhile. */
    private fun release(task: IUploadTask) {
        if (task is UploadTask) tasks.remove(task.id, task)
    }

    /**
     * Queues the upload of [filePath] to [url] and returns the task id. The config's unset parts
     * are filled from this manager; without an id generator the id comes from url and path. When a
     * task with the same id is still queued or running, no second one starts: it reports to
     * [listener] from now on.
     */
    fun upload(url: String, filePath: String, listener: UploadListener, config: UploadConfig): Int {
        if (config.fileFactory == null) config.fileFactory = fileProviderFactory
        if (config.processorFactory == null) config.processorFactory = processorFactory
        val defaultIdGenerator = config.idGenerator == null
        if (defaultIdGenerator) config.idGenerator = UrlPathIdGenerator(url, filePath)
        if (config.monitorListener == null) config.monitorListener = monitorListener

        val task = UploadTask.Builder()
                .setUrl(url)
                .setFilePath(filePath)
                .setListener(listener)
                .applyConfig(config)
                .build()
        val id = task.id
        if (defaultIdGenerator) config.idGenerator = null
        val running = tasks.putIfAbsent(id, task)
        if (running != null) {
            Logger.info(TAG, "UploadTask(id = $id) is already queued, it reports to the new listener.")
            running.setListener(listener)
            return id
        }
        task.setInternalListener(internalListener)
        executor.execute(task)
        return id
    }

    /** Stops the task; the bytes already sent stay on the server for a later resume. */
    fun pause(id: Int) {
        tasks.remove(id)?.pause()
    }

    fun cancel(id: Int) {
        tasks.remove(id)?.cancel()
    }

    class Builder {
        internal var executor: Executor? = null
        internal var processorFactory: IUploadProcessor.Factory? = null
        internal var fileProviderFactory: IFileProvider.Factory? = null
        internal var monitorListener: MonitorListener? = null

        fun executor(executor: Executor) = apply { this.executor = executor }

        fun processorFactory(factory: IUploadProcessor.Factory) = apply { this.processorFactory = factory }

        fun fileProviderFactory(factory: IFileProvider.Factory) = apply { this.fileProviderFactory = factory }

        /** Told about every failed task, with the task's network report. */
        fun monitorListener(listener: MonitorListener) = apply { this.monitorListener = listener }

        fun build() = UploadManager(this)
    }

    private companion object {
        private const val TAG = "UploadManager"
    }
}
