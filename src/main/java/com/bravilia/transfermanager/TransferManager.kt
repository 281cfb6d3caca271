/*
 * Holds the application context in a process-wide singleton and hands it to NetworkMonitor;
 * holdContext must run before getContext, which otherwise throws IllegalStateException.
 */
package com.bravilia.transfermanager

import android.annotation.SuppressLint
import android.content.Context
import com.bravilia.transfermanager.monitor.NetworkMonitor

@SuppressLint("StaticFieldLeak")
object TransferManager {

    private var appContext: Context? = null

    fun holdContext(context: Context) {
        appContext = context.applicationContext
        NetworkMonitor.register(context.applicationContext)
    }

    fun getContext(): Context {
        return appContext
                ?: throw IllegalStateException("You should call TransferHelper.holdContext() first!")
    }
}
