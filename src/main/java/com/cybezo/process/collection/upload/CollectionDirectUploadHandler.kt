/*
 * Runs one collection upload as a single Rx chain, started when the handler is marked ready. On an
 * IO thread it fetches pre-upload info for the record's process, then uploads the file through
 * rxUpload. When the upload reports completion, it submits the uploaded file's id to the
 * collection. The shared record is changed at each stage and handed to the listener on the main
 * thread. Network failures park the record in wait_for_net instead of failing it.
 */
package com.cybezo.process.collection.upload

import android.text.TextUtils
import com.cybezo.api.ProcessApi
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.json.JSON
import com.cybezo.model.transfer.CollectionUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.scene.NetEngine
import com.bravilia.transfermanager.upload.UploadConfig
import com.bravilia.transfermanager.upload.UploadManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

internal class CollectionDirectUploadHandler(manager: UploadManager, record: CollectionUploadRecord,
                                    listener: CollectionUploadInternalListener) : CollectionUploadHandler(manager, record, listener) {
    override fun markReady() {
        super.markReady()
        // The request sends the file's current length on disk. A missing file gives a length of 0,
        // and a thrown error from the request goes to onError below.
        Observable.create(ObservableOnSubscribe { e: ObservableEmitter<DataTypes.PreUploadResponse> ->
            try {
                val file = File(record.fileSavePath)
                e.onNext(NetEngine.request(ProcessApi.getResumablePreUploadInfo(record.processId, file.length())).fetchSync())
            } catch (e1: Exception) {
                e.onError(e1)
            }
        })
                .subscribeOn(Schedulers.io())
                .flatMap(Function { preUploadResponse: DataTypes.PreUploadResponse ->
                    record.url = preUploadResponse.upload_url
                    // Server, token, id and checksum are only replaced when the response names a
                    // server; otherwise the values already on the record stay and feed the URL built
                    // below.
                    if (!TextUtils.isEmpty(preUploadResponse.upload_server)) {
                        record.uploadServer = preUploadResponse.upload_server
                        record.uploadToken = preUploadResponse.upload_token
                        record.uploadId = preUploadResponse.upload_id
                        record.checksum = preUploadResponse.checksum
                    }
                    // Without a direct upload URL, build the resumable upload URL from the server data
                    val url = if (TextUtils.isEmpty(preUploadResponse.upload_url)) ("" + record.uploadServer + "/resumable_upload?upload_id=" + record.uploadId + "&upload_token=" + record.uploadToken + "&checksum=" + record.checksum + "&start_position=" + 0) else preUploadResponse.upload_url
                    // A built URL always sets start_position to 0, so it asks for the upload to
                    // begin at the file's first byte. Task states from this upload drive the
                    // filter below.
                    rxUpload.upload(url, record.fileSavePath, SystemHelper.getFileName(record.fileSavePath), UploadConfig.Builder().idGenerator(CollectionUploadIdGenerator(record.fileSavePath, record.processId)).build())
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(Predicate { uploadTaskState: CollectionTaskState ->
                    return@Predicate when (uploadTaskState.state) {
                        // Resets current to 0 and marks the record as updating, leaving total as
                        // it was.
                        1 -> {
                            record.current = 0
                            record.state = UploadState.update
                            listener.onProgress(record, uploadTaskState.finished)
                            false
                        }
                        2 -> {
                            // Total and current are copied straight from the task. For example,
                            // total 1000 and current 250 leave the record a quarter done when
                            // onProgress fires.
                            record.total = uploadTaskState.total
                            record.current = uploadTaskState.current
                            listener.onProgress(record, uploadTaskState.finished)
                            false
                        }
                        3 -> {
                            // Parses the task's result string into the FileItem whose id the
                            // submit step reads.
                            record.fileItem = JSON.parseObject(uploadTaskState.result, FileItem::class.java)
                            record.state = UploadState.update
                            listener.onProgress(record, uploadTaskState.finished)
                            true
                        }
                        else -> {
                            false
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(Function { _: CollectionTaskState -> Observable.create(ObservableOnSubscribe { e: ObservableEmitter<DataTypes.CollectionUploadResponse> ->
                    try {
                        // Only this record's file is submitted, as a one-element id array.
                        val ids = longArrayOf(record.fileItem.id)
                        e.onNext(NetEngine.request(ProcessApi.submitCollection(record.processId, ids, false)).fetchSync())
                    } catch (e1: Exception) {
                        e.onError(e1)
                    }
                })})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataTypes.CollectionUploadResponse> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(response: DataTypes.CollectionUploadResponse) {
                        record.state = UploadState.succeed
                        // Replaces fileItem with the first returned process item, cast to
                        // FileItem.
                        record.fileItem = response.process_items[0].item as FileItem
                        record.finishedTime = System.currentTimeMillis()
                        listener.onSucceed(record)
                    }

                    override fun onError(e: Throwable) {
                        // A network error only moves the record to wait_for_net. The listener
                        // hears of it only on the first such change, so repeated network errors do
                        // not repeat onStateChanged.
                        if (e is Exception && isNetworkException(e)) {
                            if (record.state !== UploadState.wait_for_net) {
                                record.state = UploadState.wait_for_net
                                listener.onStateChanged(record)
                            }
                        } else {
                            // Any other error marks the record failed and stores the error on it
                            // before onFailed is called.
                            record.state = UploadState.failed
                            record.exception = e as Exception
                            listener.onFailed(record, e)
                        }
                    }

                    override fun onComplete() {}
                })
    }

    override fun cancel() {
        // Runs the base handling first, then calls rxUpload to stop the transfer.
        super.cancel()
        rxUpload.pauseUpload()
    }

    override fun pause() {
        // Runs the base handling first, then calls rxUpload on the transfer.
        super.pause()
        rxUpload.cancelUpload()
    }
}
