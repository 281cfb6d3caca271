/*
 * Wraps one download from the manager as an RxJava Observable of TaskState. Subscribing stores the
 * emitter, starts the download and records its task id, and the listener callbacks push states to
 * that stored emitter. pause, resume and cancel act on the recorded id and set a shared paused
 * flag. Once the flag is set, the next start or pause callback completes the stream instead of
 * emitting. Each instance holds one emitter, so a second subscription replaces the first.
 */
package com.cybezo.io.offline.rx

import android.os.SystemClock
import com.cybezo.io.offline.exception.OfflineException
import com.bravilia.transfermanager.download.DownloadConfig
import com.bravilia.transfermanager.download.DownloadListener
import com.bravilia.transfermanager.download.DownloadManager
import com.bravilia.transfermanager.download.task.IDownloadTask
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.atomic.AtomicInteger

class RxOffline(private val manager: DownloadManager) : DownloadListener {
    private var emitter: ObservableEmitter<TaskState>? = null

    /**
     * -1 means no download has been started yet, so pause, resume and cancel skip the manager call
     * until the subscribe block stores a real id.
     */
    private var taskId: AtomicInteger = AtomicInteger(-1)
    /**
     * Written by pause, resume and cancel and read in the subscribe block and the callbacks;
     * volatile makes each write visible to whichever thread runs those.
     */
    @Volatile
    private var paused = false

    fun offline(url: String, targetPath: String, targetName: String, config: DownloadConfig): Observable<TaskState> {
        return Observable.create {
            emitter = it
            // A subscription made after pause or cancel completes at once without starting a
            // download.
            if (paused) {
                emitter?.onComplete()
                return@create
            }
            // Passes this as the listener, so the manager's callbacks reach the emitter stored
            // above.
            taskId.set(manager.download(url, targetPath, targetName, this, config))
        }
    }

    fun pause() {
        paused = true
        val currentTaskId = taskId.get()
        if (currentTaskId != -1) {
            manager.pause(currentTaskId)
        }
    }

    fun resume() {
        // Clearing the flag before resuming lets the callbacks that follow emit states instead of
        // completing the stream.
        paused = false
        val currentTaskId = taskId.get()
        if (currentTaskId != -1) {
            manager.resume(currentTaskId)
        }
    }

    /**
     * Stops the download for good: the stream completes at the next callback and the manager
     * drops the task.
     */
    fun cancel() {
        paused = true
        val currentTaskId = taskId.get()
        if (currentTaskId != -1) {
            manager.cancel(currentTaskId)
        }
    }

    //<editor-fold desc="DownloadListener">
    private var lastReportTime: Long = 0
    /**
     * Baseline for the throttle in onTaskPause; both fields return to 0 after completion or
     * failure, so the next download is measured from the start.
     */
    private var lastReportedBytes: Long = 0

    override fun onTaskStart(task: IDownloadTask) {
        if (paused) {
            emitter?.onComplete()
            return
        }
        emitter?.onNext(TaskState.create(task.url, task.downloadedBytes, task.totalBytes, true, 1))
    }

    override fun onTaskPause(task: IDownloadTask) {
        if (paused) {
            emitter?.onComplete()
            return
        }
        val currentTime = SystemClock.elapsedRealtime()
        val bytesDiff = task.downloadedBytes - lastReportedBytes
        val timeDiff = currentTime - lastReportTime
        // Example: 100 KB more since the last report after 3 s gives true and moves the baseline;
        // 100 KB after 1 s gives false and leaves the baseline, but a state is still emitted
        // carrying false.
        val shouldUpdate = shouldReport(bytesDiff, timeDiff)
        if (shouldUpdate) {
            lastReportTime = currentTime
            lastReportedBytes = task.downloadedBytes
        }
        emitter?.onNext(TaskState.create(task.url, task.downloadedBytes, task.totalBytes, shouldUpdate, 2))
    }

    override fun onTaskComplete(task: IDownloadTask) {
        emitter?.onNext(TaskState.create(task.url, task.downloadedBytes, task.totalBytes, true, 3))
        emitter?.onComplete()
        lastReportedBytes = 0
        lastReportTime = 0
    }

    override fun onTaskFailed(task: IDownloadTask, e: Exception) {
        emitter?.onError(OfflineException(e))
        emitter?.onComplete()
        lastReportedBytes = 0
        lastReportTime = 0
    }
    //</editor-fold>

    private companion object {
        private const val TAG = "RxOffline"
        private const val BYTES_THRESHOLD = 64 * 1024
        private const val TIME_THRESHOLD_MS = 2000L

        /**
         * Both deltas must strictly exceed their limits: 65,537 bytes after 2,001 ms passes, while
         * exactly 65,536 bytes does not.
         */
        fun shouldReport(deltaBytes: Long, deltaMs: Long): Boolean {
            return deltaBytes > BYTES_THRESHOLD && deltaMs > TIME_THRESHOLD_MS
        }
    }
}
