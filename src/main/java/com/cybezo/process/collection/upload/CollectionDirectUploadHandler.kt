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

/**
 * Uploads in three steps: fetch pre-upload info sized by the file length, upload the file, then
 * submit the uploaded file's id to the process.
 */
class CollectionDirectUploadHandler(manager: UploadManager, record: CollectionUploadRecord,
                                    listener: CollectionUploadInternalListener) : CollectionUploadHandler(manager, record, listener) {
    override fun markReady() {
        super.markReady()
        Observable.create(ObservableOnSubscribe { e: ObservableEmitter<DataTypes.PreUploadResponse> ->
            try {
                val file = File(tag.fileSavePath)
                // File.length() returns 0 for a missing file, so the pre-upload request still goes
                // out with size 0.
                e.onNext(NetEngine.request(ProcessApi.getResumablePreUploadInfo(tag.processId, file.length())).fetchSync())
            } catch (e1: Exception) {
                e.onError(e1)
            }
        })
                .subscribeOn(Schedulers.io())
                .flatMap(Function { preUploadResponse: DataTypes.PreUploadResponse ->
                    tag.url = preUploadResponse.upload_url
                    // Server, token, id and checksum are only replaced when the response names a
                    // server; otherwise the values already on tag stay and feed the URL built
                    // below.
                    if (!TextUtils.isEmpty(preUploadResponse.upload_server)) {
                        tag.uploadServer = preUploadResponse.upload_server
                        tag.uploadToken = preUploadResponse.upload_token
                        tag.uploadId = preUploadResponse.upload_id
                        tag.checksum = preUploadResponse.checksum
                    }
                    // Without a direct upload URL, build the resumable upload URL from the server data
                    val url = if (TextUtils.isEmpty(preUploadResponse.upload_url)) ("" + tag.uploadServer + "/resumable_upload?upload_id=" + tag.uploadId + "&upload_token=" + tag.uploadToken + "&checksum=" + tag.checksum + "&start_position=" + 0) else preUploadResponse.upload_url
                    // Each task state emitted by this upload goes through the filter below.
                    rxUpload.upload(url, tag.fileSavePath, SystemHelper.getFileName(tag.fileSavePath), UploadConfig.Builder().idGenerator(CollectionUploadIdGenerator(tag.fileSavePath, tag.processId)).build())
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(Predicate { uploadTaskState: CollectionTaskState ->
                    return@Predicate when (uploadTaskState.state) {
                        // Only the branch returning true (state 3) reaches the submit step; the
                        // other states just report progress to the listener.
                        1 -> {
                            tag.current = 0
                            tag.state = UploadState.update
                            internalListener.onUpdate(tag, uploadTaskState.isFinished)
                            false
                        }
                        2 -> {
                            tag.total = uploadTaskState.total
                            tag.current = uploadTaskState.current
                            internalListener.onUpdate(tag, uploadTaskState.isFinished)
                            false
                        }
                        3 -> {
                            // The parsed item's id is what gets submitted to the process next.
                            tag.fileItem = JSON.parseObject(uploadTaskState.result, FileItem::class.java)
                            tag.state = UploadState.update
                            internalListener.onUpdate(tag, uploadTaskState.isFinished)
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
                        // Exactly one id is sent, which is why the response is read at index 0.
                        val ids = longArrayOf(tag.fileItem.id)
                        e.onNext(NetEngine.request(ProcessApi.submitCollection(tag.processId, ids, false)).fetchSync())
                    } catch (e1: Exception) {
                        e.onError(e1)
                    }
                })})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataTypes.CollectionUploadResponse> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(response: DataTypes.CollectionUploadResponse) {
                        tag.state = UploadState.succeed
                        // Relies on the response holding at least one process item.
                        tag.fileItem = response.process_items[0].item as FileItem
                        tag.finishedTime = System.currentTimeMillis()
                        internalListener.onSucceed(tag)
                    }

                    override fun onError(e: Throwable) {
                        // Network errors park the task waiting for network; the listener is told
                        // only on the first switch, so repeated errors don't notify again.
                        if (e is Exception && isNetworkException(e)) {
                            if (tag.state !== UploadState.wait_for_net) {
                                tag.state = UploadState.wait_for_net
                                internalListener.onWaitForNet(tag)
                            }
                        } else {
                            tag.state = UploadState.failed
                            tag.exception = e as Exception
                            internalListener.onFailed(tag, e)
                        }
                    }

                    override fun onComplete() {}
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
}
