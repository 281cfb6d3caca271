/*
 * Turns an UploadManager transfer into an RxJava Observable of CollectionTaskState: subscribing
 * starts the upload with this object as listener, and manager callbacks go to the stored emitter.
 * Start, progress and success emit states; success then completes the stream and failure ends it
 * with the error. Each subscription overwrites the kept emitter and task id, which pause and
 * cancel act on.
 */
package com.cybezo.process.collection.upload

import android.os.SystemClock
import com.bravilia.transfermanager.upload.UploadConfig
import com.bravilia.transfermanager.upload.UploadListener
import com.bravilia.transfermanager.upload.UploadManager
import com.bravilia.transfermanager.upload.task.IUploadTask
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.atomic.AtomicInteger

class RxCollectionUpload(private val manager: UploadManager) : UploadListener {
    /**
     * Stays -1 until a subscription's upload call returns a task id; pause and cancel do nothing
     * while it is -1.
     */
    private var taskId = AtomicInteger(-1)
    private var emitter: ObservableEmitter<CollectionTaskState>? = null

    private var lastProgressTime = 0L
    private var lastProgressBytes = 0L

    fun upload(
        url: String, filePath: String,
        @Suppress("UNUSED_PARAMETER") fileName: String,
        config: UploadConfig
    ): Observable<CollectionTaskState> {
        // Nothing starts until subscription; the emitter is stored before upload is called so
        // callbacks fired during that call can reach it.
        return Observable.create<CollectionTaskState> { e ->
            this@RxCollectionUpload.emitter = e
            taskId.set(manager.upload(url, filePath, this@RxCollectionUpload, config))
        }
    }

    override fun onTaskStart(task: IUploadTask) {
        emitter?.onNext(
            CollectionTaskState.create(
                task.url, task.uploadedBytes,
                task.totalBytes,
                true, 1
            )
        )
    }

    override fun onTaskProgress(task: IUploadTask) {
        val now = SystemClock.elapsedRealtime()
        val deltaBytes = task.uploadedBytes - lastProgressBytes
        // Every progress callback emits, but only a due one moves the baseline and sets the UI
        // flag; e.g. 100 KB sent 2.5 s after the last due update is due, while 100 KB after 1 s is
        // not.
        val shouldUpdateUI = if (isProgressDue(deltaBytes,
                now - lastProgressTime)) {
            lastProgressTime = now
            lastProgressBytes = task.uploadedBytes
            true
        } else {
            false
        }
        emitter?.onNext(
            CollectionTaskState.create(
                task.url,
                task.uploadedBytes,
                task.totalBytes,
                shouldUpdateUI, 2
            )
        )
    }

    /**
     * Baselines reset so the next upload's throttling starts from zero.
     */
    override fun onTaskSucceeded(task: IUploadTask, response: String) {
        lastProgressTime = 0
        lastProgressBytes = 0
        emitter?.onNext(
            CollectionTaskState.createWithResult(
                task.url,
                task.uploadedBytes,
                task.totalBytes, true, response
            )
        )
        emitter?.onComplete()
    }

    override fun onTaskFailed(task: IUploadTask, e: Exception) {
        lastProgressTime = 0
        lastProgressBytes = 0
        emitter?.onError(e)
    }

    /**
     * 暂停上传任务
     */
    fun pauseUpload() {
        val taskId = taskId.get()
        if (taskId != -1) {
            manager.pause(taskId)
        }
    }

    fun cancelUpload() {
        val taskId = taskId.get()
        if (taskId != -1) {
            manager.cancel(taskId)
        }
    }

    private companion object {
        private const val TAG = "RxCollectionUpload"
        private const val TIME_INTERVAL_MS: Long = 2000
        private const val BYTES_THRESHOLD= 64 * 1024

        /**
         * Both limits must be passed strictly: exactly 64 KiB or exactly 2000 ms is not yet due.
         */
        fun isProgressDue(deltaBytes: Long, deltaTime: Long): Boolean {
            return deltaBytes > BYTES_THRESHOLD && deltaTime > TIME_INTERVAL_MS
        }
    }
}
