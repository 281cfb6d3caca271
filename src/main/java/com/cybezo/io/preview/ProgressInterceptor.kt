/*
 * Simulates progress from start toward end for a listener, ticking every 20 ms and delivering
 * values on the Android main thread. Each tick moves current toward target. When current reaches
 * target, the step halves and target moves halfway to end, so progress slows as it approaches end.
 * start subscribes and cancel disposes the subscription.
 */
package com.cybezo.io.preview

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ProgressInterceptor(private val start: Int = 0,
                          private val end: Int = 100,
                          private val listener: Listener? = null) {
    private lateinit var disposable: Disposable
    private var current = start.toDouble()
    /**
     * With the defaults, target starts at 50.
     */
    private var target = ((start + end) / 2).toDouble()
    /**
     * Sized to cover half the range in durationMillis; with the defaults this is 5000 / 20 = 250
     * ticks, and 50.0 / 250 gives 0.2 per tick.
     */
    private var step = ((end - start) / 2.0 / (durationMillis / intervalMillis)).toDouble()

    fun start() {
        Observable.interval(intervalMillis, TimeUnit.MILLISECONDS)
                .map { computeNextProgress() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(progress: Int) {
                        listener?.onProgress(progress, end)
                    }

                    override fun onError(e: Throwable) {

                    }


                    override fun onComplete() {
                        disposable.dispose()
                    }
                })
    }

    fun cancel() {
        // Calling cancel before start, or calling it twice, does nothing.
        if (this::disposable.isInitialized) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    private fun computeNextProgress(): Int {
        if (current < target) {
            current += step
            if (current > target) {
                current = target
            }
        } else {
            // With the defaults, reaching 50 sets step to 0.1 and target to 75, and reaching 75
            // sets step to 0.05 and target to 87.5; step never drops below minStep.
            step *= .5
            step = Math.max(step, minStep)
            target = (target + end) / 2
            current += step
        }
        // The cap keeps repeated minStep increments from passing end.
        current = Math.min(current, end.toDouble())
        return Math.round(current).toInt()
    }

    open interface Listener {
        fun onProgress(progress: Int, end: Int)
    }

    companion object {
        private const val intervalMillis = 20L
        private const val durationMillis = 5000

        private const val minStep = 0.01
    }
}
