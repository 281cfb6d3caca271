/*
 * Starts an upload for a record in two steps: a blocking pre-upload request on an IO thread for
 * the folder, target file and file length, then a rxUpload transfer to the returned or assembled
 * url. Task states are handled on the main thread: each branch checks isFinished first, then
 * updates the record and notifies the listener. Only the branch for state 3 lets an item reach the
 * observer, which marks the record succeeded. Errors end in either waiting for network or failed,
 * depending on shouldRetry. cancel and pause run the base class step before the rxUpload one.
 */
package com.cybezo.io.upload.handler

import android.text.TextUtils
import com.cybezo.api.FileFolderApi
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.io.upload.UploadIdGenerator
import com.cybezo.io.upload.rx.UploadTaskState
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.json.JSON
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.scene.NetEngine
import com.bravilia.transfermanager.upload.UploadConfig
import com.bravilia.transfermanager.upload.UploadManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class DirectUploadHandler(manager: UploadManager, record: NewUploadRecord, listener: UploadInternalListener) : UploadHandler(manager, record, listener) {

    override fun start() {
        super.start()
        Observable.create<DataTypes.PreUploadResponse> { emitter ->
            try {
                val file = File(record.fileSavePath)
                // fetchSync blocks, which is why the request runs inside create on
                // Schedulers.io(); any exception it throws is routed to the observer's onError.
                val preUploadInfo = NetEngine.request(FileFolderApi.getPreUploadInfo(record.folder_id, record.target_file_id, file.length())).fetchSync()
                emitter.onNext(preUploadInfo)
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        }.subscribeOn(Schedulers.io()).flatMap<UploadTaskState> { preUploadResponse ->
            record.url = preUploadResponse.upload_url
            // The server fields are copied only when upload_server is non-empty; otherwise the
            // record keeps whatever values it already holds, and the url built below uses those.
            if (!TextUtils.isEmpty(preUploadResponse.upload_server)) {
                record.uploadServer = preUploadResponse.upload_server
                record.uploadToken = preUploadResponse.upload_token
                record.uploadId = preUploadResponse.upload_id
                record.checksum = preUploadResponse.checksum
            }
            // Without a direct upload url, build a resumable upload url from the server data
            val url: String = if (TextUtils.isEmpty(preUploadResponse.upload_url)) {
                // With server S, id I, token T and checksum C this gives
                // S/resumable_upload?upload_id=I&upload_token=T&checksum=C&start_position=0,
                // always starting at position zero.
                record.uploadServer + "/resumable_upload?upload_id=" +
                        record.uploadId + "&upload_token=" + record.uploadToken + "&checksum=" + record.checksum + "&start_position=0"
            } else {
                preUploadResponse.upload_url
            }
            rxUpload.upload(url, record.fileSavePath,
                    UploadConfig.Builder()
                            .idGenerator(UploadIdGenerator(record.fileSavePath, record.folder_id))
                            .fileName(if (TextUtils.isEmpty(record.fileName)) SystemHelper.getFileName(record.fileSavePath) else record.fileName)
                            .build())
        }.observeOn(AndroidSchedulers.mainThread()).filter { uploadTaskState ->
            // Only the finished state is passed on to the observer
            when (uploadTaskState.state) {
                2 -> {
                    val finished = isFinished()
                    // Once the handler is finished, states are dropped so the listener is not
                    // notified again.
                    if (finished) return@filter false
                    record.total = uploadTaskState.totalBytes
                    record.current = uploadTaskState.uploadedBytes
                    listener.onStateChanged(record, uploadTaskState.isResumable)
                }
                1 -> {
                    val finishedPre = isFinished()
                    if (finishedPre) return@filter false
                    // This branch resets the uploaded byte count to zero and sets the state to
                    // update.
                    record.current = 0
                    record.state = UploadState.update
                    listener.onStateChanged(record, uploadTaskState.isResumable)
                }
                3 -> {
                    val finishedErr = isFinished()
                    if (finishedErr) return@filter false
                    // In this branch the state's errorMessage is read as FileItem JSON and
                    // attached to the record before it is passed on.
                    record.fileItem = JSON.parseObject(uploadTaskState.errorMessage, FileItem::class.java)
                    record.state = UploadState.update
                    record.fileItem.isNewInsert = true
                    listener.onStateChanged(record, uploadTaskState.isResumable)
                    return@filter true
                }
            }
            // Any other state value is dropped without touching the record.
            false
        }.subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {

            }

            // Reached only through the state 3 branch, so the completion time is stamped after the
            // FileItem has been attached.
            override fun onNext(t: Any) {
                record.state = UploadState.succeed
                record.finishedTime = System.currentTimeMillis()
                listener.onUploadCompleted(record)
            }

            override fun onError(e: Throwable) {
                // shouldRetry is consulted only for Exception instances; any other Throwable takes
                // the failed branch.
                if (e is Exception && shouldRetry(e)) {
                    // This check keeps onWaitForNetwork from firing again on consecutive retryable
                    // errors while the record is already waiting.
                    if (record.state != UploadState.wait_for_net) {
                        record.state = UploadState.wait_for_net
                        listener.onWaitForNetwork(record)
                    }
                } else {
                    record.state = UploadState.failed
                    record.exception = e as Exception
                    listener.onUploadFailed(record, e)
                }
            }

            override fun onComplete() {

            }

        })
    }

    override fun cancel() {
        super.cancel()
        // The base cancel runs first, then the transfer itself is cancelled; pause below follows
        // the same order.
        rxUpload.cancel()
    }

    override fun pause() {
        super.pause()
        rxUpload.pause()
    }
}
