/*
 * Declares the callbacks a fingerprint screen provides for posting work, showing messages and
 * hints, and resetting.
 */
package com.cybezo.service.security.lock.fingerprint

interface IFingerprintView {
    fun postTask(task: Runnable)
    fun showMessage(message: String, isError: Boolean)
    fun showHint(hint: String)
    fun reset()
}
