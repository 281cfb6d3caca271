/*
 * Wraps an UploadManager upload in an RxJava Observable of UploadTaskState by acting as the
 * manager's UploadListener. Subscribing stores the emitter and starts the upload, keeping the task
 * id the manager returns. The manager's start, progress, success and failure callbacks then become
 * onNext, onComplete or onError on that emitter. Every progress callback is forwarded, but a
 * time-and-bytes throttle sets a flag marking which events should be shown. cancel and pause set a
 * shared flag, and the next start or progress callback then completes the stream.
 */
package com.cybezo.io.upload.rx

import android.os.SystemClock
import com.bravilia.transfermanager.upload.UploadConfig
import com.bravilia.transfermanager.upload.UploadListener
import com.bravilia.transfermanager.upload.UploadManager
import com.bravilia.transfermanager.upload.task.IUploadTask
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.atomic.AtomicInteger

class RxUpload constructor(private val manager: UploadManager) : UploadListener {

    /**
     * Only the latest subscriber's emitter is kept, because each subscription to an Observable
     * from upload overwrites it.
     */
    private var emitter: ObservableEmitter<UploadTaskState>? = null
    /**
     * -1 means no task has been started yet, so cancel and pause skip the manager call until a
     * subscription has run.
     */
    private var taskId: AtomicInteger = AtomicInteger(-1)
    private var lastUploadedBytes: Long = 0       //上次刷新时的进度长度
    private var lastUpdateTime: Long = 0          //上次刷新的时间
    @Volatile
    private var canceled: Boolean = false         //是否已被取消或暂停

    fun upload(url: String, filePath: String, config: UploadConfig): Observable<UploadTaskState> {
        return Observable.create<UploadTaskState> {
            emitter = it
            // A cancel or pause that comes before subscription completes the stream at once and
            // never starts an upload.
            if (canceled) {
                it.onComplete()
                return@create
            }
            taskId.set(manager.upload(url, filePath, this, config))
        }
    }

    //开始
    override fun onTaskStart(task: IUploadTask) {
        if (canceled) {
            emitter?.onComplete()
            return
        }
        emitter?.onNext(
            UploadTaskState.create(
                task.url,
                task.uploadedBytes,
                task.totalBytes,
                true,// 刚开始，总是显示
                UploadTaskState.TaskState.START
            )
        )
    }

    //进度更新
    override fun onTaskProgress(task: IUploadTask) {
        if (canceled) {
            emitter?.onComplete()
            return
        }
        // 检查是否需要刷新
        val t = SystemClock.elapsedRealtime()
        // Both baselines start at 0, so the first step is measured from zero bytes and from device
        // boot time.
        val uploadBytesStep = task.uploadedBytes - lastUploadedBytes
        val showProgress = shouldReport(uploadBytesStep, (t - lastUpdateTime))
        // Baselines move only on shown events, so bytes and time from hidden events keep adding up
        // toward the next threshold.
        if (showProgress) {
            lastUpdateTime = t
            lastUploadedBytes = task.uploadedBytes
        }

        emitter?.onNext(
            UploadTaskState.create(
                task.url,
                task.uploadedBytes,
                task.totalBytes,
                showProgress,
                UploadTaskState.TaskState.PROCESSING
            )
        )
    }

    override fun onTaskSucceeded(task: IUploadTask, response: String) {
        // Clearing the baselines lets throttling for a later upload on this instance start from
        // zero again.
        lastUpdateTime = 0L
        lastUploadedBytes = 0
        emitter?.onNext(
            UploadTaskState.createFailed(
                task.url,
                task.uploadedBytes,
                task.totalBytes,
                true,
                response
            )
        )
        emitter?.onComplete()
    }

    override fun onTaskFailed(task: IUploadTask, e: Exception) {
        lastUpdateTime = 0L
        lastUploadedBytes = 0
        emitter?.onError(e)
    }

    fun cancel() {
        canceled = true
        val id = taskId.get()
        if (id != -1) {
            manager.cancel(id)
        }
    }

    fun pause() {
        // Pause uses the same flag as cancel, so the stream completes on the next start or
        // progress callback instead of staying open.
        canceled = true
        val id = taskId.get()
        if (id != -1) {
            manager.pause(id)
        }
    }

    private companion object {
        private const val TAG = "RxUpload"
        // 两次刷新之间的最小时间
        private const val MIN_INTERVAL_MS = 2_000L
        // 两次刷新之间的最小进度步长
        private const val MIN_BYTES_STEP = 64 * 1024


        /**
         * 判断上传是否需要进行刷新
         *
         * @param bytesStep  进度条刷新的步长
         * @param timeInterval 上次更新之后一共过去了多长时间
         */
        fun shouldReport(bytesStep: Long, timeInterval: Long): Boolean {
            // Both thresholds must be passed. For example, 70,000 bytes after 2,500 ms returns
            // true, while 70,000 bytes after 1,500 ms or 50,000 bytes after 5,000 ms returns
            // false.
            if (bytesStep > MIN_BYTES_STEP && timeInterval > MIN_INTERVAL_MS) {
                return true
            }
            return false
        }
    }


}
