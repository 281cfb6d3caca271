/*
 * Base for handlers that each own one CollectionUploadRecord, report to the internal listener and
 * transfer through rxUpload, which is built on the shared UploadManager. Overrides of the state
 * methods must call super, since super is what sets record.state; only markReady also notifies the
 * listener.
 */
package com.cybezo.process.collection.upload

import android.support.annotation.CallSuper
import com.cybezo.model.transfer.CollectionUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException
import com.bravilia.transfermanager.upload.UploadManager
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * 上传处理器，真正的上传任务管理者
 * <p/>
 */
internal abstract class CollectionUploadHandler(
    protected val manager: UploadManager,
    protected val record: CollectionUploadRecord,
    protected val listener: CollectionUploadInternalListener
) {

    protected val rxUpload: RxCollectionUpload = RxCollectionUpload(manager)

    @CallSuper
    open fun markReady() {
        record.state = UploadState.ready_for_upload
        listener.onReadyForUpload(record)
    }

    @CallSuper
    open fun cancel() {
        record.state = UploadState.canceled
    }

    @CallSuper
    open fun pause() {
        record.state = UploadState.paused
    }

    /**
     * Connect, DNS, socket and TLS failures, and a NetworkException of type exception_know_host,
     * count as network errors; any other exception returns false.
     */
    protected fun isNetworkException(e: Exception): Boolean {
        return e is ConnectException
                || e is UnknownHostException
                || e is SocketException
                || e is SSLException
                || e is NetworkException && e.exceptionType == NetworkException.NetExcep.exception_know_host
    }
}
