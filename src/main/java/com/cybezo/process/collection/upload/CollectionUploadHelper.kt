/*
 * Queues uploads of collection files one at a time, with each record keyed by its file path plus
 * process id. The records list holds each record's state, the handlers map holds one upload
 * handler per key, and the listeners map receives the callbacks. Handlers report back through
 * internalListener, which saves the record through the DAO, notifies listeners and calls
 * scheduleNext to mark the earliest waiting record ready. The network listener parks active
 * records in wait_for_net when uploads are not allowed and enqueues them again once they are. On
 * init, saved records are loaded from the database, and public methods are meant for the main
 * thread, though checkThread only logs a misuse.
 */
package com.cybezo.process.collection.upload

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.support.annotation.MainThread
import android.support.v4.app.NotificationCompat

import com.zenverel.core.CoreData
import com.cybezo.CybezoApplication
import com.cybezo.R
import com.cybezo.ext.SimpleObserver
import com.cybezo.ext.log.Witness
import com.cybezo.ext.log.model.ThrowableModel
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.io.upload.exception.WrappedUploadException
import com.cybezo.model.UploadFileBeen
import com.cybezo.model.config.SettingProvider
import com.cybezo.model.transfer.CollectionUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException
import com.cybezo.net.monitor.NetworkChangeListener
import com.cybezo.net.monitor.NetworkMonitor
import com.cybezo.net.monitor.NetType
import com.cybezo.service.push.NotificationSender
import com.bravilia.transfermanager.upload.UploadManager
import com.bravilia.transfermanager.upload.processor.HttpUrlUploadProcessor
import com.bravilia.transfermanager.upload.processor.IUploadProcessor
import com.bravilia.transfermanager.upload.provider.IFileProvider
import com.bravilia.transfermanager.upload.provider.RandomFileProvider
import com.bravilia.transfermanager.upload.task.IUploadTask

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors

object CollectionUploadHelper {
    /**
     * Fixed id, so the completion notification is first cancelled and then shown again in the same
     * slot.
     */
    private const val NOTIFICATION_ID = 11111

    /**
     * Keys come from buildKey as "path#processId", and enqueue cancels and replaces any handler
     * already stored under the same key.
     */
    private val handlers = HashMap<String, CollectionUploadHandler>()//同一文件+同一流程,进入队列的是同一任务
    /**
     * Holds at most one record per key, because enqueue reuses a matching record and recover skips
     * keys already present; scheduleNext picks records by inqueueTime, not by list position.
     */
    private val records: MutableList<CollectionUploadRecord> = mutableListOf()
    /**
     * Keyed by tag, so adding a listener with a tag already in use replaces the old listener.
     */
    private val listeners = HashMap<String, CollectionUploadListener>()

    private val networkChangeListener = object : NetworkChangeListener { override fun onNetworkChanged(isConnected: Boolean, netType: NetType) {
        // Uploads are allowed when connected and either the wifi-only setting is off or the device
        // is on wifi, since `!A || A && B` reduces to `!A || B`.
        if (isConnected && (!SettingProvider.isWifiDownloadOnly() || SettingProvider.isWifiDownloadOnly() && NetworkMonitor.isWifi)) {
            records.forEach {
                if (UploadState.isWaitingForNet(it.state)) {
                    // enqueue only adds a record when it is absent, so iterating records here is
                    // not disturbed by the list changing.
                    enqueue(it)
                }
            }
        } else {
            // Reached on disconnect, or on a non-wifi network while the wifi-only setting is on.
            records.forEach {
                if (UploadState.isExecuting(it.state)
                        || UploadState.isWaiting(it.state)
                        || UploadState.isReady(it.state)) {
                    // Unlike pause(), the handler stays in the map, and the next enqueue for this
                    // key cancels it before creating a fresh one.
                    handlers[recordKey(it)]?.pause()
                    // Records set to wait_for_net here are the only ones the connected branch
                    // enqueues again.
                    it.state = UploadState.wait_for_net
                    listeners.values.forEach { l -> l.onWaiting(it) }
                }
            }
        }
    } }

    private val internalListener = object : CollectionUploadInternalListener {

        override fun onEnqueued(record: CollectionUploadRecord) {
            // Re-enqueuing an existing record would otherwise add a second copy of it.
            if (!records.contains(record)) {
                records.add(record)
            }
            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)
            listeners.values.forEach {
                it.onStart(record)
            }
        }

        override fun onReadyForUpload(record: CollectionUploadRecord) {
            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)
            listeners.values.forEach {
                it.onProgress(record)
            }
        }

        override fun onProgress(record: CollectionUploadRecord, isPermissionError: Boolean) {
            // Only progress flagged as a permission error is saved; ordinary progress goes to
            // listeners without a database write.
            if (isPermissionError) {
                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)
            }
            listeners.values.forEach {
                it.onProgress(record)
            }
        }

        override fun onSucceed(record: CollectionUploadRecord) {
            // The record and handler are dropped before listeners run, so isEmpty below shows
            // whether this was the last record.
            records.remove(record)
            handlers.remove(recordKey(record))

            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)

            listeners.values.forEach { it.onFinish(record) }

            // Failed records stay in records, so the notification appears only once every
            // remaining upload has succeeded or been cancelled.
            if (isEmpty()) {
                val context = CybezoApplication.getInstance()
                val intent = Intent()
                // The empty Intent gives the notification a tap target with no destination set.
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon)
                NotificationSender.cancelNotification(context, NOTIFICATION_ID)
                NotificationSender.showNotification(context, NOTIFICATION_ID, null, "channel.app",
                        NotificationCompat.Builder(context, "channel.app")
                                .setLargeIcon(bitmap)
                                .setContentText(context.getString(R.string.collection_upload_completed))
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                )
            }
            scheduleNext()
        }

        override fun onFailed(record: CollectionUploadRecord, e: Exception) {
            handlers.remove(recordKey(record))

            // An expired token or URL is retried by enqueueing again rather than reported, so
            // listeners get no onError and the save happens in onEnqueued.
            if (e is NetworkException
                    && (e.exceptionType == NetworkException.NetExcep.invalid_upload_token
                            || e.exceptionType == NetworkException.NetExcep.url_expired)) {
                enqueue(record)
                return
            }

            // Any other failure leaves the record in records with whatever state the handler set,
            // then the next waiting record is started.
            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)
            listeners.values.forEach {
                it.onError(record, e)
            }
            scheduleNext()
        }

        override fun onStateChanged(record: CollectionUploadRecord) {
            CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)
            listeners.values.forEach {
                // Every state change reaches listeners as onWaiting.
                it.onWaiting(record)
            }
        }
    }

    private val uploadManager: UploadManager

    init {
        // A single-thread executor means the UploadManager runs at most one task at a time, and
        // each task gets an HttpUrlUploadProcessor reading through a RandomFileProvider.
        uploadManager = UploadManager.Builder()
                .executor(Executors.newSingleThreadExecutor())
                .processorFactory(object : IUploadProcessor.Factory {
                    override fun create(task: IUploadTask, fileProvider: IFileProvider): IUploadProcessor {
                        return HttpUrlUploadProcessor(task, fileProvider)
                    }
                })
                .fileProviderFactory(object : IFileProvider.Factory {
                    override fun create(task: IUploadTask): IFileProvider {
                        return RandomFileProvider(task)
                    }
                }).build()

        // Registered under the class's simple name, so registering again under that tag would use
        // the same name.
        NetworkMonitor.addListener(CollectionUploadHelper::class.java.simpleName, networkChangeListener)

        // recover is asynchronous, so records stays empty until the database read reaches the main
        // thread.
        recover()
    }


    @MainThread
    fun checkThread() {
        // assertMainThread only logs, so a call off the main thread still goes ahead.
        assertMainThread()
    }


    @MainThread
    fun enqueue(record: CollectionUploadRecord) = enqueue(record.processId, record.fileSavePath)

    @MainThread
    fun enqueue(processId: Long, been: UploadFileBeen) = enqueue(processId, been.path)

    @MainThread
    fun enqueue(processId: Long, path: String) {
        checkThread()
        // Only the executing state blocks here, so a record that is waiting, paused or failed gets
        // a new handler.
        if (isExecuting(path, processId)) {
            //已存在上传该文件的任务
            return
        }

        // Cancels a stale handler for the key, such as one kept after a network pause.
        handlers.remove(buildKey(path, processId))?.cancel()
        val record: CollectionUploadRecord? = records.find { recordKey(it) == buildKey(path, processId) }
        val handler: CollectionUploadHandler
        // An existing resumable record continues through the resumable handler, while an existing
        // non-resumable record and any new record use the direct handler.
        if (record != null && record.supportResumable()) {
            handler = CollectionResumableUploadHandler(uploadManager, record, internalListener)
            record.state = UploadState.wait
            // Resetting inqueueTime puts the record at the back of the queue: with A at 100 and B
            // at 200, re-enqueuing A at 300 makes B the earliest.
            record.inqueueTime = System.currentTimeMillis()
            internalListener.onEnqueued(record)
        } else if (record != null && !record.supportResumable()) {
            handler = CollectionDirectUploadHandler(uploadManager, record, internalListener)
            record.state = UploadState.wait
            record.inqueueTime = System.currentTimeMillis()
            internalListener.onEnqueued(record)
        } else {
            val newRecord = CollectionUploadRecord(path, SystemHelper.getFileName(path), processId)
            handler = CollectionDirectUploadHandler(uploadManager, newRecord, internalListener)
            newRecord.state = UploadState.wait
            newRecord.inqueueTime = System.currentTimeMillis()
            internalListener.onEnqueued(newRecord)
        }
        // The handler is stored before scheduleNext, so markReady can find it if this record is
        // the earliest.
        handlers[buildKey(path, processId)] = handler
        scheduleNext()
    }

    @MainThread
    fun cancelAll() {
        checkThread()
        val iterator = records.iterator()
        while (iterator.hasNext()) {
            val record = iterator.next()
            handlers.remove(recordKey(record))?.cancel()
            record.state = UploadState.canceled
            iterator.remove()
        }

        // Clears every saved row at once instead of deleting each record by its key.
        CoreData.getInstance().getDao(CollectionUploadRecord::class.java).deleteAllAsync()
    }

    @MainThread
    fun cancelByProcess(processId: Long): List<CollectionUploadRecord> {
        checkThread()
        val recordsCanceled: MutableList<CollectionUploadRecord> = mutableListOf()
        val iterator = records.iterator()
        while (iterator.hasNext()) {
            val record = iterator.next()
            if (record.processId == processId) {
                handlers.remove(recordKey(record))?.cancel()
                record.state = UploadState.canceled
                iterator.remove()
                recordsCanceled.add(record)

                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).deleteByKeyAsync(record.index)
            }
        }
        scheduleNext()
        return recordsCanceled
    }

    @MainThread
    fun cancel(target: CollectionUploadRecord) {
        checkThread()
        // The handler is cancelled even when no record in the list matches the target's key.
        handlers.remove(recordKey(target))?.cancel()
        val iterator = records.iterator()
        while (iterator.hasNext()) {
            val record = iterator.next()
            if (recordKey(record) == recordKey(target)) {
                record.state = UploadState.canceled
                iterator.remove()

                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).deleteByKeyAsync(record.index)
                listeners.values.forEach {
                    it.onCancel(record)
                }
                // Keys are unique in records, so the first match is the only one.
                break
            }
        }
        scheduleNext()
    }


    @MainThread
    fun pause(target: CollectionUploadRecord) {
        checkThread()
        // Removing the handler means a later enqueue of this key builds a new one.
        handlers.remove(recordKey(target))?.pause()

        for (record in records) {
            if (recordKey(record) == recordKey(target)) {
                record.state = UploadState.paused
                CoreData.getInstance().getDao(CollectionUploadRecord::class.java).replaceAsync(record)
                listeners.values.forEach {
                    it.onPause(record)
                }
                break
            }
        }
        scheduleNext()
    }

    @MainThread
    fun addListener(tag: String, listener: CollectionUploadListener) {
        checkThread()
        listeners[tag] = listener
    }

    @MainThread
    fun removeListener(tag: String) {
        // No checkThread call here, unlike addListener.
        listeners.remove(tag)
    }

    @MainThread
    fun getAllRecords(): List<CollectionUploadRecord> {
        checkThread()
        // Returns a copy, so callers cannot change the internal list.
        return ArrayList(records)
    }

    @MainThread
    fun getRecordsByProcess(processId: Long): List<CollectionUploadRecord> {
        checkThread()
        return records.filter { it.processId == processId }
    }

    @MainThread
    fun countWaiting(): Int {
        checkThread()
        return records.count { UploadState.isWaiting(it.state) }
    }


    @MainThread
    fun countActive(): Int {
        checkThread()
        // Ready records count as active together with executing ones.
        return records.count { UploadState.isExecuting(it.state) || UploadState.isReady(it.state) }
    }


    @MainThread
    fun countFailed(): Int {
        checkThread()
        // An exact match on failed; other finished states are not counted.
        return records.count { UploadState.failed == it.state }
    }


    @MainThread
    fun isEmpty(): Boolean {
        checkThread()
        return records.isEmpty()
    }


    @MainThread
    fun isUploadingRecord(target: CollectionUploadRecord) = isExecuting(target.fileSavePath, target.processId)

    @MainThread
    fun isExecuting(path: String, processId: Long): Boolean {
        checkThread()
        // Matches on key and executing state together, using the same key form as recordKey.
        return records.any { UploadState.isExecuting(it.state) && recordKey(it) == buildKey(path, processId) }
    }

    private fun recordKey(record: CollectionUploadRecord) = buildKey(record.fileSavePath, record.processId)
    /**
     * For example, path "/sdcard/a.jpg" with process 7 gives "/sdcard/a.jpg#7".
     */
    private fun buildKey(path: String, processId: Long) = path + "#" + processId

    // 启动最早入队且仍在等待的任务
    private fun scheduleNext() {
        if (records.isEmpty()) {
            //do nothing
        } else {
            var earliest: CollectionUploadRecord? = null
            for (r in records) {
                if (UploadState.isFinished(r.state)) {
                    continue
                }
                // The earliest unfinished, unpaused record is chosen whatever its other state. If it
                // is executing or waiting for network, nothing new is started on this call, which
                // keeps the queue one at a time.
                if (earliest == null || r.inqueueTime < earliest.inqueueTime) {
                    earliest = r
                }
            }
            // Only an earliest record in the wait state is started; with A executing at 100 and B
            // waiting at 200, nothing happens until A leaves records, and then B is marked ready.
            if (earliest != null && earliest.state == UploadState.wait) {
                val handler = handlers[recordKey(earliest)]
                // The handler may be absent, for instance for a record loaded from the database
                // that was never enqueued.
                handler?.markReady()
            }
        }
    }

    private fun recover() {
        // Reads the DAO on the io scheduler and delivers the list on the main thread, where
        // records may be changed safely.
        Observable.create<List<CollectionUploadRecord>> { e ->
            try {
                e.onNext(CoreData.getInstance().getDao(CollectionUploadRecord::class.java).queryAll())
            } catch (ex: Exception) {
                e.onError(ex)
            }

        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<Any>() {
                    override fun onNext(data: Any) {
                        // The loaded list is changed in place before it is merged.
                        val cachedRecords = data as MutableList<CollectionUploadRecord>
                        if (cachedRecords.isNotEmpty()) {
                            val iterator = cachedRecords.iterator()
                            while (iterator.hasNext()) {
                                val r = iterator.next()
                                // Succeeded records are dropped; other finished states are kept as
                                // they are, and unfinished ones become wait_for_net so they can be
                                // enqueued again.
                                if (UploadState.isSucceed(r.state)) {
                                    iterator.remove()
                                    continue
                                }
                                if (!UploadState.isFinished(r.state)) {
                                    r.state = UploadState.wait_for_net
                                }
                            }
                            // A record enqueued while the database was read is already held.
                            records.addAll(cachedRecords.filter { r -> records.none { recordKey(it) == recordKey(r) } })
                            // Sorting by inqueueTime lets the loop below enqueue the oldest first.
                            records.sortWith(compareBy { it.inqueueTime })
                            if (NetworkMonitor.isConnected && (!SettingProvider.isWifiDownloadOnly() || SettingProvider.isWifiDownloadOnly() && NetworkMonitor.isWifi)) {
                                records.forEach {
                                    if (UploadState.isWaitingForNet(it.state)) {
                                        // Each enqueue gives a fresh inqueueTime in sorted order,
                                        // so the old order is kept, though records enqueued in the
                                        // same millisecond can tie.
                                        enqueue(it)
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The same failure is logged twice, once as an error model and once as an
                        // exception.
                        Witness.logError(ThrowableModel.create("CollectionUploadHelper", WrappedUploadException("recover collection upload records form db failed!", e)))
                        Witness.logException(WrappedUploadException("recover collection upload records form db failed!", e))
                    }
                })
    }

    private fun assertMainThread() {
        val mainLooper = Looper.getMainLooper()
        // A wrong thread is only logged, never thrown, so the caller keeps running.
        if (mainLooper.thread != Thread.currentThread()) {
            Witness.logError(ThrowableModel.create("CollectionUploadHelper", Throwable("all methods of UploadHelper should be called in main thread!!")))
        }
    }
}
