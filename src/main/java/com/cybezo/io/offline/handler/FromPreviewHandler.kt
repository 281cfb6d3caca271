/*
 * Runs one offline job in three chained stages: it waits for a server-side preview of the record's
 * file, downloads that preview into the offline cache directory, and then encrypts the cached file
 * with the file's version key. Each stage is an Rx stream whose events pass through a filter on
 * the main thread. The filter writes progress into the shared record and notifies the listener,
 * and it forwards only the one event that starts the next stage. Every filter drops events once
 * the record has finished, so events that arrive after cancel or pause cannot overwrite the
 * record's state.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.EncryptionBullet
import com.cybezo.io.encryption.RxEncryption
import com.cybezo.io.offline.OfflineUtils
import com.cybezo.io.offline.rx.RxOffline
import com.cybezo.io.preview.PreviewUtils
import com.cybezo.io.preview.rx.RxPreview
import com.cybezo.model.preview.Representation
import com.cybezo.model.transfer.NewOfflineRecord
import com.cybezo.model.transfer.OfflineState
import com.bravilia.transfermanager.download.DownloadConfig
import com.bravilia.transfermanager.download.DownloadManager
import com.bravilia.transfermanager.id.UrlPathIdGenerator
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FromPreviewHandler(manager: DownloadManager, record: NewOfflineRecord, listener: OfflineInternalListener) : OfflineHandler(record, listener) {
    private val preview: RxPreview = PreviewUtils.buildPreview(record.fileItem,
            OfflineUtils.getPreviewCategory(record.fileItem), -1, null)
    private val offline = RxOffline(manager)
    private val encryption = RxEncryption()

    override fun start() {
        // The base start sets ready_for_offline and notifies the listener before any stream is
        // subscribed.
        super.start()
        val fileItem = record.fileItem
        // The main-thread hops before each filter and before the subscriber keep all record writes
        // and listener calls on the UI thread.
        preview.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // only a ready preview (kind 3) is passed on to the download step
                    when (it.kind) {
                        1 -> {
                            // Stale events after a cancel or pause are dropped here and in every
                            // later branch.
                            if (isFinished()) return@filter false
                            // convert state to 'preview_generating'
                            record.setState(OfflineState.preview_generating)
                            record.fileItem = fileItem
                            // The kind stored here is read back by getCachePath when the first
                            // download event arrives.
                            record.kind = OfflineUtils.getPreviewCategory(fileItem)
                            listener.onPreviewGenerating(record, true)
                            return@filter false
                        }
                        2 -> {
                            if (isFinished()) return@filter false
                            record.setState(OfflineState.preview_generating)
                            listener.onPreviewGenerating(record, false)
                            return@filter false
                        }
                        3 -> {
                            if (isFinished()) return@filter false
                            record.setState(OfflineState.preview_generating)
                            val payload = it.getPayload<Representation>()
                            // Only the kind-3 event carries the Representation payload that the
                            // flatMap below reads its download_url from.
                            record.offlineUrl = payload.download_url
                        }
                        else -> return@filter false
                    }
                    return@filter true
                }
                .flatMap {
                    val representation = it.getPayload<Representation>()
                    // The same directory and file name are passed to the download, so this path
                    // names the download target and feeds the id generator.
                    val cachePath = OfflineUtils.joinPath(OfflineUtils.OFFLINE_CACHE_DIR,
                            OfflineUtils.getCacheFileName(fileItem, OfflineUtils.getPreviewCategory(fileItem)))
                    offline.offline(representation.download_url, OfflineUtils.OFFLINE_CACHE_DIR,
                            OfflineUtils.getCacheFileName(fileItem, OfflineUtils.getPreviewCategory(fileItem)),
                            DownloadConfig.Builder()
                                    .withRange(if (record.current > 0) record.current else 0,
                                            if (record.total > 0) record.total else 0)
                                    .withIdGenerator(UrlPathIdGenerator(representation.download_url, cachePath))
                                    .build())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // only a finished download (state 3) is passed on to the encryption step
                    when (it.state) {
                        1 -> {
                            if (isFinished()) return@filter false
                            record.setState(OfflineState.download_update)
                            record.current = it.currentSize
                            record.total = it.totalSize
                            // Only state 1 sets fileSaveIn to the cache path, and it reports
                            // progress with sync false.
                            record.fileSaveIn = OfflineUtils.getCachePath(record.fileItem, record.kind)
                            listener.onDownloadProgress(record, false)
                            return@filter false
                        }
                        2 -> {
                            if (isFinished()) return@filter false
                            record.setState(OfflineState.download_update)
                            record.current = it.currentSize
                            record.total = it.totalSize
                            // State 2 copies the sizes and lets the download event decide whether
                            // the listener should sync.
                            listener.onDownloadProgress(record, it.isNeedSync)
                            return@filter false
                        }
                        3 -> {
                            if (isFinished()) return@filter false
                            record.setState(OfflineState.download_update)
                        }
                        else -> return@filter false
                    }
                    return@filter true
                }
                .flatMap {
                    val cachePath = OfflineUtils.joinPath(OfflineUtils.OFFLINE_CACHE_DIR,
                            OfflineUtils.getCacheFileName(fileItem, OfflineUtils.getPreviewCategory(fileItem)))
                    // The file at the cache path is encrypted with the file's version key, and the
                    // result is a stream of EncryptionBullet progress events.
                    encryption.encryptFile(cachePath, fileItem.file_version_key)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<EncryptionBullet> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(bullet: EncryptionBullet) {
                        if (isFinished()) return
                        if (bullet.current < bullet.total) {
                            record.setState(OfflineState.encrypt_update)
                            // Multiplying before dividing keeps integer precision; for example,
                            // current 50 of total 200 gives 50*100/200 = 25 percent.
                            record.encrypted = (bullet.current * 100 / bullet.total).toInt()
                            // Sync is requested only while current is at most 1, which covers the
                            // earliest encryption events.
                            listener.onEncryptProgress(record, bullet.current <= 1)
                            return
                        } else {
                            record.setState(OfflineState.succeed)
                            // On completion, fileSaveIn is replaced by the encrypted output path
                            // that the bullet reports.
                            record.fileSaveIn = bullet.filePath
                            record.finishedTime = System.currentTimeMillis()
                            listener.onSucceed(record)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A network-type error parks the record in wait_for_net instead of failing
                        // it.
                        if (e is Exception && isNetworkError(e)) {
                            // The check against the current state means repeated network errors
                            // notify the listener only once.
                            if (record.getState() != OfflineState.wait_for_net) {
                                record.setState(OfflineState.wait_for_net)
                                listener.onWaitForNet(record)
                            }
                        } else {
                            // Any other error is stored on the record, marks it failed and is
                            // passed to the listener.
                            record.setException(e as Exception)
                            record.setState(OfflineState.failed)
                            listener.onFailed(record, e)
                        }
                    }
                })
    }

    override fun cancel() {
        // Cancel and pause run the same teardown of all three stages and differ only in the state
        // the base class sets.
        super.cancel()
        preview.cancel()
        offline.pause()
        encryption.release()
    }

    override fun pause() {
        // The base pause sets encrypted back to 0 and marks the record paused before the stages
        // are stopped.
        super.pause()
        preview.cancel()
        offline.pause()
        encryption.release()
    }
}
