/*
 * Base for upload handlers. It holds the record, the listener and one RxUpload per handler. Its
 * start, pause and cancel set the record's state, and @CallSuper makes subclasses keep those
 * steps. shouldRetry separates transient network errors from final ones, and isFinished lets
 * subclasses ignore events once the record is terminal.
 */
package com.cybezo.io.upload.handler

import android.support.annotation.CallSuper
import com.cybezo.io.upload.rx.RxUpload
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException
import com.bravilia.transfermanager.upload.UploadManager
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

abstract class UploadHandler(protected val uploadManager: UploadManager, protected val record: NewUploadRecord,
                             protected val listener: UploadInternalListener) {
    protected val rxUpload = RxUpload(uploadManager)

    @CallSuper
    open fun start() {
        record.setState(UploadState.ready_for_upload)
        listener.onReadyForUpload(record)
    }

    @CallSuper
    open fun cancel() {
        record.setState(UploadState.canceled)
    }

    @CallSuper
    open fun pause() {
        record.setState(UploadState.paused)
    }

    /**
     * A true result means the error is treated as a temporary loss of network rather than a failed
     * upload.
     */
    protected fun shouldRetry(e: Exception): Boolean {
        return e is ConnectException || e is UnknownHostException ||
                e is SocketException || e is SSLException ||
                (e is NetworkException && e.exceptionType == NetworkException.NetExcep.exception_know_host)
    }

    protected fun isFinished(): Boolean{
        return UploadState.isFinished(record.state)
    }
}
