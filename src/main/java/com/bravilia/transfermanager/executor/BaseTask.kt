/*
 * Runs compute on the worker thread, then passes its result to onResult or any Exception to
 * onError.
 */
package com.bravilia.transfermanager.executor

import java.io.IOException

internal abstract class BaseTask<R> : Runnable {

    @Throws(IOException::class)
    abstract fun compute(): R?

    open fun onResult(result: R?) {}

    open fun onError(e: Exception) {}

    final override fun run() {
        // The try also covers onResult, so an exception thrown there is passed to onError as well.
        try {
            val r = compute()
            onResult(r)
        } catch (e: Exception) {
            onError(e)
        }
    }
}
