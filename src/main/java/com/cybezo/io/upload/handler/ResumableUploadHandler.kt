/*
 * Runs one upload that can continue from where the server stopped. It asks the server for a start
 * position on an IO thread and streams the file from that offset through rxUpload. Transfer events
 * come back on the main thread, where they update record and notify listener. A filter lets only
 * the end-of-upload signal through. On a resumed upload, a locally computed sha1 follows the
 * transfer in the same stream. The signal that passes the filter leads to a FileItem, taken from
 * the parsed completion payload or fetched from the server, and the subscriber turns the outcome
 * into success, waiting for network, or failure.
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

/**
 * Each instance serves the single record given at construction; checksum and resumed are filled
 * while start() runs and read by later stages of the same stream.
 */
class ResumableUploadHandler(manager: UploadManager, record: NewUploadRecord, listener: UploadInternalListener) : UploadHandler(manager, record, listener) {
    //保存本地计算的sha1，供下一个接口请求使用
    private var checksum = ""
    // Set when the server already holds part of the file: the sha1 is then computed after the upload.
    private var resumed = false

    override fun start() {
        // The record is marked ready_for_upload and the listener told before any network call is
        // made.
        super.start()
        //获取起始位置，开始上传
        Observable.create<DataTypes.GetUploadPosResponse> {
            try {
                // fetchSync blocks, which is why this source is subscribed on the IO scheduler;
                // the returned start_position decides between a fresh and a resumed upload.
                it.onNext(NetEngine.request(FileFolderApi.getStartPosition(
                        record.uploadServer, record.uploadId, record.uploadToken, record.checksum)).fetchSync())
            } catch (e: Exception) {
                // A failure here skips the upload entirely and reaches the subscriber's onError,
                // where shouldRetry chooses between wait_for_net and failed.
                it.onError(e)
            }
        }.subscribeOn(Schedulers.io())//获取上传起始位置的操作放在子线程
                .flatMap {
                    buildUploadObservable(it)//根据是否是续传，选择不同的observable
                }.observeOn(AndroidSchedulers.mainThread())
                .filter {
                    //since rxUpload in async model, so filter message here
                    when (it) {
                        is String -> {
                            // This String comes from computeFileSha1 and exists only on the
                            // resumed path, arriving after every transfer event because the two
                            // sources are concatenated.
                            checksum = it//uploading is finished
                            // Passes only when record.total equals record.current as last set by
                            // the progress events, and the completion event gave no usable item.
                            record.total == record.current && record.fileItem == null//filter only when bytes uploaded
                        }
                        else -> {
                            it as UploadTaskState
                            // Codes 1, 2 and 3 are start, progress and completion; any other code
                            // is dropped.
                            when (it.state) {
                                // 开始上传
                                1 -> {
                                    // Once UploadState.isFinished holds for the record, as after
                                    // cancel(), late events are ignored so they cannot overwrite
                                    // its state or notify the listener again.
                                    if (isFinished()) return@filter false
                                    // A negative current is clamped to 0, e.g. -1 becomes 0, while
                                    // a resumed value such as 4096 is kept.
                                    record.current = if (record.current > 0) record.current else 0
                                    record.setState(UploadState.update)
                                    listener.onStateChanged(record, it.isResumable)
                                    // Start and progress events only update record and listener
                                    // and never reach fetchFileItem.
                                    false
                                }
                                // 上传进度
                                2 -> {
                                    if (isFinished()) return@filter false
                                    record.total = it.totalBytes
                                    // current never moves backwards: it takes uploadedBytes only
                                    // when that is larger.
                                    record.current = if (it.uploadedBytes > record.current) it.uploadedBytes else record.current
                                    listener.onStateChanged(record, it.isResumable)
                                    false
                                }
                                // 上传完成
                                3 -> {
                                    if (isFinished()) return@filter false
                                    // The completion payload is JSON carried in errorMessage; the
                                    // parsed item is kept only with id > 0 and a non-empty version
                                    // key, so id 0 or an empty key leaves fileItem null.
                                    record.fileItem = JSON.parseObject(it.errorMessage, FileItem::class.java)
                                    record.fileItem?.let {
                                        if (it.id > 0) {
                                            if (TextUtils.isEmpty(it.getFile_version_key())) {
                                                //id和version key只有大于0和不为空的时候，上面parse的对象才被认为是上传成功的，否则还是要继续fetch文件对象
                                                record.fileItem = null
                                            }
                                        } else {
                                            record.fileItem = null
                                        }
                                    }
                                    record.setState(UploadState.update)
                                    listener.onStateChanged(record, it.isResumable)
                                    // On a resumed upload without a local sha1 or a usable parsed
                                    // item, the sha1 String that follows resolves the file; a
                                    // fresh upload asks the server at once.
                                    !resumed || !TextUtils.isEmpty(checksum) || record.fileItem != null//if checksum is effective
                                }
                                else -> {
                                    // Unknown state codes are filtered out without touching the
                                    // record.
                                    false
                                }
                            }
                        }
                    }
                }.observeOn(Schedulers.io())//回调上来不能在UI线程直接获取item对象，有可能网络失败报错，所以放在子线程net engine去获取fileitem
                .flatMap {
                    // fetchFileItem may make a blocking network call, so it runs on the IO
                    // scheduler rather than the main thread.
                    fetchFileItem(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<FileItem> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(t: FileItem) {
                        // Guards against a result that arrives after cancel or failure turning the
                        // record into succeeded.
                        if (isFinished()) return
                        onUploadSucceeded(t)
                    }

                    private fun onUploadSucceeded(item: FileItem) {
                        //正常上传成功路径
                        record.setState(UploadState.succeed)
                        record.fileItem = item
                        item.setNewInsert(true)//特殊标记来源
                        // finishedTime is set before onUploadCompleted so the listener already
                        // sees it.
                        record.finishedTime = System.currentTimeMillis()
                        listener.onUploadCompleted(record)
                    }

                    override fun onError(e: Throwable) {
                        // shouldRetry accepts connect, unknown-host, socket and SSL errors plus
                        // NetworkException of type exception_know_host.
                        if (e is Exception && shouldRetry(e)) {
                            //网络不好，暂停
                            if (record.state != UploadState.wait_for_net) {
                                // The state check means repeated transient errors notify
                                // onWaitForNetwork only on the first transition.
                                record.setState(UploadState.wait_for_net)
                                listener.onWaitForNetwork(record)
                            }
                        } else {
                            if (e is NetworkException) {
                                // For an invalid token or expired URL the resumable data is
                                // dropped via clearResumable() before failing; the return keeps
                                // the generic branch below from reporting the same failure a
                                // second time.
                                if (e.exceptionType == NetworkException.NetExcep.invalid_upload_token ||
                                        e.exceptionType == NetworkException.NetExcep.url_expired) {
                                    //invalid token
                                    record.clearResumable()
                                    record.setState(UploadState.failed)
                                    record.setException(e)
                                    listener.onUploadFailed(record, e)
                                    return
                                }
                            }
                            //其它异常，需要外面去处理
                            record.setState(UploadState.failed)
                            record.setException(e as Exception)
                            listener.onUploadFailed(record, e)
                        }
                    }

                })
    }

    override fun cancel() {
        super.cancel()
        // super.cancel() sets the state first, so events still in flight after rxUpload stops find
        // the record already updated.
        rxUpload.cancel()
    }

    override fun pause() {
        super.pause()
        // As with cancel(), the paused state is set before rxUpload is told to pause.
        rxUpload.pause()
    }

    //根据是否是续传选择不同的observable
    private fun buildUploadObservable(it: DataTypes.GetUploadPosResponse): Observable<out Any> {
        val start = it.start_position
        // The server-given start_position is passed both in the URL and as the config offset, e.g.
        // 1048576 in the query and offset(1048576L).
        val resumableUrl = record.uploadServer + "/resumable_upload?" + "upload_id=" + record.uploadId +
                "&upload_token=" + record.uploadToken + "&checksum=" + record.checksum +
                "&start_position=" + start
        val uri = record.fileSavePath
        // When record.fileName is empty, the name is derived from fileSavePath.
        var fileName = if (TextUtils.isEmpty(record.fileName)) SystemHelper.getFileName(record.fileSavePath) else record.fileName
        val config = UploadConfig.Builder().offset(start.toLong()).fileName(fileName)
                .idGenerator(UploadIdGenerator(uri, record.folder_id))
                .build()
        // A start of 0 or less is a fresh upload. No sha1 is computed, so an unusable parsed
        // FileItem is asked of the server without one.
        resumed = start > 0
        // A start of 0 yields the plain upload stream; a start of 4096 yields the upload followed
        // by the sha1 source.
        return if (start <= 0) {
            // 从头开始上传
            rxUpload.upload(resumableUrl, uri, config)
        } else {
            //续传，上传完成后会算sha1
            Observable.concat(rxUpload.upload(resumableUrl, uri, config),
                    Observable.create<String> {
                        try {
                            // concat subscribes this source only after the upload stream
                            // completes, and the hash covers the whole file from byte 0, not just
                            // the part sent from the offset.
                            it.onNext(computeFileSha1(record.fileSavePath))// 本地计算sha1，用于获取文件对象
                        } catch (e: Exception) {
                            it.onError(e)
                        } finally {
                            it.onComplete()
                        }
                    }
            ).subscribeOn(Schedulers.io())
        }

    }

    /**
     * The result depends on record.fileItem and the checksum field: a parsed item is returned
     * without a network call; otherwise finishResumableUpload is sent record.checksum and the
     * local sha1, which is still empty on a fresh upload.
     */
    private fun fetchFileItem(it: Any): Observable<FileItem> {
        return Observable.create({
            try {
                if (record.fileItem != null){
                    //filter 中解析过了直接返回
                    it.onNext(record.fileItem)
                }else {
                    // 根据sha1取文件元数据信息
                    it.onNext(NetEngine.request(FileFolderApi.finishResumableUpload(record.uploadServer,
                            record.uploadId, record.uploadToken, record.checksum, checksum)).fetchSync())
                }
            } catch (e: Exception){
                // A failed request reaches the subscriber's onError like any other error in the
                // chain.
                it.onError(e)
            }
        })
    }

    //计算文件sha1
    private fun computeFileSha1(path: String): String {
        // The stream is closed in the finally block even when a read throws.
        var fileInputStream = FileInputStream(path)
        try {
            val buffer = ByteArray(1024)
            var len = 0
            val sha1 = MessageDigest.getInstance("SHA-1")
            len = fileInputStream.read(buffer)
            // Reads in 1024-byte chunks until -1; a 2500-byte file is read as 1024, 1024 and 452
            // bytes, and zero-length reads add nothing.
            while (len != -1) {
                if (len > 0)
                    sha1.update(buffer, 0, len)
                len = fileInputStream.read(buffer)
            }
            val digest = sha1.digest()
            return toHexString(digest)
        } finally {
            fileInputStream.close()
        }
    }

    private fun toHexString(digest: ByteArray): String {
        // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving two
        // zero-padded digits per byte: 0x0a gives 266, "10a", "0a"; -1 gives 511, "ff". A 20-byte
        // SHA-1 digest becomes 40 characters.
        return digest.fold("") { str, it -> str + Integer.toString((it.toInt() and 0xff) + 0x100, 16).substring(1) }.lowercase()
    }
}
