/*
 * Runs one resumable collection upload to its end and then submits the uploaded file to a process.
 * markReady asks the server for a start position on an IO thread and streams the file from that
 * offset through rxUpload. On the main thread it folds each progress or finished state into the
 * shared record and reports it to the listener. Once a usable item or the SHA-1 of a resumed
 * upload gets through the filter, the chain gets a FileItem and submits its id. Errors end in
 * either waiting for the network or failure.
 */
package com.cybezo.process.collection.upload

import android.text.TextUtils
import com.cybezo.api.FileFolderApi
import com.cybezo.api.ProcessApi
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.json.JSON
import com.cybezo.model.transfer.CollectionUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import com.bravilia.transfermanager.upload.UploadConfig
import com.bravilia.transfermanager.upload.UploadManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.FileInputStream
import java.security.MessageDigest

internal class CollectionResumableUploadHandler(manager: UploadManager, record: CollectionUploadRecord, listener: CollectionUploadInternalListener) :
        CollectionUploadHandler(manager, record, listener) {

    /**
     * Set only when the upload resumed from a positive offset; a fresh upload leaves it empty and
     * depends on the item parsed from the finished state.
     */
    private var sha1 = ""

    override fun markReady() {
        super.markReady()

        // The start-position request blocks, so it is wrapped in an Observable and run on the IO
        // scheduler.
        Observable.create<DataTypes.GetUploadPosResponse> { subscriber ->
            try {
                subscriber.onNext(NetEngine.request(FileFolderApi.getStartPosition(record.uploadServer, record.uploadId, record.uploadToken, record.checksum)).fetchSync())
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
                .subscribeOn(Schedulers.io())
                .flatMap { resumeUpload(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .filter { o ->
                    // A String is the file's SHA-1, emitted after a resumed upload has finished
                    if (o is String) {
                        sha1 = o

                        // The SHA-1 passes on only when every byte is counted as sent, e.g.
                        // current 5000 of total 5000, and no usable item has already passed.
                        record.current == record.total && record.fileItem == null
                    } else {
                        val taskState = o as CollectionTaskState
                        when (taskState.state) {
                            CollectionTaskState.STATE_UPDATE -> {
                                // Clamps a negative count to zero, e.g. -1 becomes 0, while
                                // keeping any positive progress already recorded.
                                record.current = if (record.current > 0) record.current else 0
                                record.setState(UploadState.update)
                                listener.onProgress(record, taskState.finished)
                                false
                            }
                            CollectionTaskState.STATE_PROGRESS -> {
                                record.total = taskState.total
                                // Progress never moves backwards: if the record holds 4000 and a
                                // state reports 3000, 4000 is kept.
                                record.current = if (taskState.current > record.current) taskState.current else record.current
                                listener.onProgress(record, taskState.finished)
                                false
                            }
                            CollectionTaskState.STATE_FINISHED -> {
                                record.fileItem = JSON.parseObject(taskState.result, FileItem::class.java)
                                // An item whose id is 0 or below, or whose file_version_key is
                                // empty, is dropped, so the finish call has to supply the item.
                                if (record.fileItem != null && record.fileItem.id <= 0) {
                                    record.fileItem = null
                                } else if (record.fileItem != null && TextUtils.isEmpty(record.fileItem.file_version_key)) {
                                    record.fileItem = null
                                }

                                record.setState(UploadState.update)
                                listener.onProgress(record, taskState.finished)
                                // The SHA-1 is concatenated after the transfer, so it is usually
                                // still empty here and the finished state passes only with a
                                // usable item. The later SHA-1 passes only if no item was kept, so
                                // one of the two sets off the steps below.
                                !(TextUtils.isEmpty(sha1) && record.fileItem == null)
                            }
                            else -> false
                        }
                    }

                }
                .observeOn(Schedulers.io())
                .flatMap { o ->
                    Observable.create<FileItem> { subscriber ->
                        try {
                            // A kept item skips the finish call. Otherwise only the SHA-1 branch
                            // can have passed the filter, so sha1 is set when
                            // finishResumableUpload is sent.
                            if (record.fileItem != null) {
                                subscriber.onNext(record.fileItem)
                            } else {
                                subscriber.onNext(NetEngine.request(
                                        FileFolderApi.finishResumableUpload(
                                                record.uploadServer,
                                                record.uploadId,
                                                record.uploadToken,
                                                record.checksum,
                                                sha1
                                        )).fetchSync())
                            }
                        } catch (e: Exception) {
                            subscriber.onError(e)
                        }
                    }
                }
                .flatMap { fileItem ->
                    Observable.create<DataTypes.CollectionUploadResponse> { subscriber ->
                        try {
                            record.fileItem = fileItem

                            // The process submission takes an array of ids; here it holds only
                            // this file's id.
                            val ls = longArrayOf(record.fileItem.id)
                            subscriber.onNext(NetEngine.request(ProcessApi.submitCollection(record.processId, ls, false)).fetchSync())
                        } catch (e: Exception) {
                            subscriber.onError(e)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(o: Any) {
                        val collectionUploadResponse = o as DataTypes.CollectionUploadResponse

                        record.setState(UploadState.succeed)
                        // The record keeps the item from the first process entry of the submission
                        // response, replacing the uploaded one.
                        record.fileItem = collectionUploadResponse.process_items[0].item as FileItem
                        record.finishedTime = System.currentTimeMillis()
                        listener.onSucceed(record)
                    }

                    override fun onError(e: Throwable) {
                        // A network error parks the record in wait_for_net, and the listener is
                        // told only on the first change, so repeated errors send no repeated
                        // notices.
                        if (e is Exception && isNetworkException(e)) {
                            if (record.getState() != UploadState.wait_for_net) {
                                record.setState(UploadState.wait_for_net)
                                listener.onStateChanged(record)
                            }
                        } else if (e is NetworkException) {
                            // An invalid upload token or an expired URL makes the stored resume
                            // data unusable, so clearResumable drops it before failing; other
                            // server errors keep it.
                            if (e.getExceptionType() == NetworkException.NetExcep.invalid_upload_token
                                    || e.getExceptionType() == NetworkException.NetExcep.url_expired) {
                                record.clearResumable()
                                record.setState(UploadState.failed)
                                record.setException(e as Exception)
                                listener.onFailed(record, e)
                            } else {
                                record.setState(UploadState.failed)
                                record.setException(e as Exception)
                                listener.onFailed(record, e)
                            }
                        } else {
                            record.setState(UploadState.failed)
                            record.setException(e as Exception)
                            listener.onFailed(record, e)
                        }
                    }

                    override fun onComplete() {

                    }
                })
    }

    override fun cancel() {
        super.cancel()
        rxUpload.pauseUpload()
    }

    override fun pause() {
        super.pause()
        rxUpload.cancelUpload()
    }

    private fun resumeUpload(startPosParam: DataTypes.GetUploadPosResponse): Observable<*> {
        val startPos = startPosParam.start_position
        // The same start position goes into both the query and the config offset, so the file is
        // read from the byte where the server says to continue.
        val url = record.uploadServer + "/resumable_upload?upload_id=" + record.uploadId + "&upload_token=" + record.uploadToken + "&checksum=" + record.checksum + "&start_position=" + startPos
        var observable: Observable<*>
        observable = rxUpload.upload(url, record.fileSavePath,
                SystemHelper.getFileName(record.fileSavePath),
                UploadConfig.Builder().offset(startPos)
                        .idGenerator(CollectionUploadIdGenerator(record.fileSavePath, record.processId))
                        .build())
        // A start position of zero or less means a fresh upload: only the transfer is returned and
        // no SHA-1 is computed.
        if (startPos <= 0) {
            return observable
        }

        // A resumed upload also reports the SHA-1 of the whole file once it is done
        observable = Observable.concat(observable, Observable.create<String> { subscriber ->
            try {
                // Hashes the whole file, not only the part just sent, and concat runs it only
                // after the transfer completes.
                subscriber.onNext(computeFileSha1(record.fileSavePath))
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onComplete()
            }
        })

        return observable
    }

    /**
     * Reads 1024-byte chunks and updates the digest only for positive counts until read returns
     * -1. The stream is closed in finally even when reading throws.
     */
    @Throws(Exception::class)
    private fun computeFileSha1(fileSavePath: String): String {
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(fileSavePath)
            val buffer = ByteArray(1024)
            val digester = MessageDigest.getInstance("SHA-1")

            var len = 0
            while (len != -1) {
                len = inputStream.read(buffer)
                if (len > 0)
                    digester.update(buffer, 0, len)
            }
            return toHexString(digester.digest())
        } finally {
            inputStream?.close()
        }
    }

    /**
     * Adding 0x100 gives each byte three hex digits and substring(1) keeps the last two, e.g. 0x0a
     * becomes 0x10a, then "10a", then "0a". A 20-byte SHA-1 digest gives 40 characters.
     */
    private fun toHexString(byteArray: ByteArray): String {
        var sb = ""
        for (aByteArray in byteArray) {
            // Two hex digits per byte, zero-padded
            sb += ((aByteArray.toInt() and 0xff) + 0x100).toString(16).substring(1)
        }
        return sb.lowercase()
    }

}
