/*
 * Forwards an upstream Observable's values only while the lifecycle owner is at least STARTED;
 * values that arrive earlier collapse to the most recent one, which is delivered once the owner is
 * STARTED. Upstream feeds a shared PublishSubject, and the transformer observes the lifecycle so
 * that each state change can flush the pending value. On DESTROYED it disposes upstream, completes
 * the subject and unregisters itself. Entry points must run on the main thread.
 */
package com.cybezo.base.lifecycle

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.os.Looper
import android.util.AndroidException

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class RxLive<T> private constructor(private val lifecycleOwner: LifecycleOwner) : LifecycleObserver, ObservableTransformer<T, T> {
    companion object {
        fun <T> create(lifecycleOwner: LifecycleOwner): RxLive<T> = RxLive(lifecycleOwner)
    }

    private val subject = PublishSubject.create<T>()
    /**
     * emitCount and deliveredCount only ever grow, and deliveredCount < emitCount means
     * latestValue has not been sent yet. Example: three values arrive while stopped, giving 3 and
     * 0; on start only the third is sent and deliveredCount becomes 3.
     */
    private var emitCount: Int = 0
    private var deliveredCount: Int = 0
    private var latestValue: T? = null
    private var disposable: Disposable? = null

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        assertMainThread()
        if (lifecycleOwner.lifecycle.currentState === Lifecycle.State.DESTROYED) {
            // A destroyed owner gets no further state changes, so nothing is subscribed and
            // downstream completes at once.
            return Observable.empty()
        }
        lifecycleOwner.lifecycle.addObserver(this)
        // Upstream is subscribed only after the first downstream observer has been added to the
        // subject, so values emitted synchronously on subscribe reach it.
        return Observable.wrap(ObservableSource<T> { observer ->
        subject.doOnDispose(Action { this.disposable?.dispose() }).subscribe(observer)
        // Upstream is subscribed at most once and later subscribers share the subject. It is not
        // started at all once the subject has completed.
        if (this.disposable != null || subject.hasComplete()) {
            return@ObservableSource
        }
        val disposable = upstream.subscribe(Consumer { t ->
            assertMainThread()
            emitCount++
            latestValue = t
            drainLatest()
        },
                Consumer { e ->
                    assertMainThread()
                    // Errors and completion pass through at once, without waiting for STARTED.
                    subject.onError(e)
                },
                Action {
                    assertMainThread()
                    subject.onComplete()
                })
        this.disposable = disposable
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onStateChange() {
        val c = disposable
        if (lifecycleOwner.lifecycle.currentState === Lifecycle.State.DESTROYED) {
            if (c != null && !c.isDisposed) {
                c.dispose()
            }
            if (!subject.hasComplete()) {
                subject.onComplete()
            }
            lifecycleOwner.lifecycle.removeObserver(this)
        } else {
            drainLatest()
        }
    }

    private fun drainLatest() {
        if (!isStarted) {
            return
        }
        // latestValue is null only before the first emission, so the counters are just aligned and
        // nothing is sent.
        if (latestValue == null) {
            deliveredCount = emitCount
        } else if (deliveredCount < emitCount) {
            deliveredCount = emitCount
            if (!subject.hasComplete()) {
                subject.onNext(latestValue!!)
            }
        }
    }


    private fun assertMainThread() {
        val mainLooper = Looper.getMainLooper()
        if (mainLooper.thread != Thread.currentThread()) {
            throw AndroidException("must be in the main thread")
        }
    }

    private val isStarted: Boolean
        get() = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
