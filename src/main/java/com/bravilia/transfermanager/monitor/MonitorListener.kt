package com.bravilia.transfermanager.monitor

/**
 * Callback that receives a failure as the exception together with a message describing it.
 */
interface MonitorListener {
    fun onFailure(throwable: Exception, message: String)
}
