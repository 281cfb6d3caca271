/*
 * The final subscriber of the download and encrypt chain. It handles progress the same way as
 * FromEncryptBulletObserver, but it treats network errors differently. An error that
 * isNetworkError accepts moves the record to wait_for_net instead of failed, so the task can wait
 * for the network rather than fail.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.EncryptionBullet
import com.cybezo.model.transfer.OfflineState
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class OfflineEncryptObserver(private val handler: FromOfflineHandler) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(it: Any) {
        handleBullet(it as EncryptionBullet)
    }

    fun handleBullet(it: EncryptionBullet) {
        // Events that arrive after pause or cancel leave the record unchanged.
        if (handler.isFinished()) return
        val progress = it.current
        if (progress < it.total) {
            handler.record.state = OfflineState.encrypt_update
            handler.record.encrypted = (progress * 100 / it.total).toInt()
            // The flag is true only while current is 0 or 1.
            handler.listener.onEncryptProgress(handler.record, progress <= 1)
        } else {
            handler.record.state = OfflineState.succeed
            handler.record.fileSaveIn = it.filePath
            handler.record.finishedTime = System.currentTimeMillis()
            handler.listener.onSucceed(handler.record)
        }
    }

    override fun onError(exception: Throwable) {
        if (exception is Exception && handler.isNetworkError(exception)) {
            // The listener hears about a wait_for_net state only once, even when network errors
            // repeat.
            if (handler.record.state != OfflineState.wait_for_net) {
                handler.record.state = OfflineState.wait_for_net
                handler.listener.onWaitForNet(handler.record)
            }
        } else {
            // A Throwable that is not an Exception fails this cast.
            handler.record.exception = exception as Exception
            handler.record.state = OfflineState.failed
            handler.listener.onFailed(handler.record, exception)
        }
    }

    override fun onComplete() {
    }

}
