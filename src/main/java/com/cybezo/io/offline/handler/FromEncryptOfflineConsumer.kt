package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.EncryptionBullet
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Subscribes FromEncryptHandler to its encryption stream: the handler's record, listener and
 * finished flag are read through it by FromEncryptBulletObserver, which turns the bullets into
 * record states.
 */
class FromEncryptOfflineConsumer(val handler: FromEncryptHandler) : Observer<EncryptionBullet> {
    private val observer = FromEncryptBulletObserver(this)

    override fun onSubscribe(d: Disposable) {
        observer.onSubscribe(d)
    }

    override fun onNext(bullet: EncryptionBullet) {
        observer.onNext(bullet)
    }

    override fun onError(e: Throwable) {
        observer.onError(e)
    }

    override fun onComplete() {
        observer.onComplete()
    }
}
