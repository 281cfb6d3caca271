/*
 * Turns the encryption progress events of an encrypt-only task into changes on the owner's record
 * and calls to its listener. Events below the total update the encryption percentage. An event
 * that reaches the total marks success and stores the output path. Events that arrive after the
 * handler is finished are ignored.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.EncryptionBullet
import com.cybezo.model.transfer.OfflineState
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FromEncryptBulletObserver(private val owner: FromEncryptOfflineConsumer)
    : Observer<Any> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(it: Any) {
        // Any item that is not an EncryptionBullet throws ClassCastException here.
        handleBullet(it as EncryptionBullet)
    }

    fun handleBullet(it: EncryptionBullet) {
        if (owner.handler.isFinished()) return
        val progress = it.current
        if (progress < it.total) {
            owner.handler.record.state = OfflineState.encrypt_update
            // For example, 50 of 200 gives 50*100/200 = 25 percent.
            owner.handler.record.encrypted = (progress * 100 / it.total).toInt()
            // The flag is true only for the earliest events, where current is 0 or 1.
            owner.handler.listener.onEncryptProgress(owner.handler.record, progress <= 1)
        } else {
            owner.handler.record.state = OfflineState.succeed
            owner.handler.record.fileSaveIn = it.filePath
            owner.handler.record.finishedTime = System.currentTimeMillis()
            owner.handler.listener.onSucceed(owner.handler.record)
        }
    }

    override fun onError(exception: Throwable) {
        // Unlike OfflineEncryptObserver, every error is a failure here, and the isFinished check
        // is not applied.
        owner.handler.record.exception = exception as Exception
        owner.handler.record.state = OfflineState.failed
        owner.handler.listener.onFailed(owner.handler.record, exception)
    }

    override fun onComplete() {

    }

}
