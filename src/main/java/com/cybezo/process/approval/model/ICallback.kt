/*
 * Delivers an asynchronous result, or the exception that stopped it.
 */
package com.cybezo.process.approval.model

interface ICallback<in T> {
    fun onSuccess(result:T)
    fun onError(e: Exception)
}
