/*
 * Receives connectivity-change broadcasts and makes NetworkMonitor re-read the active network and
 * notify its listeners. The companion registers one receiver instance against the application
 * context, and a flag makes repeated register calls do nothing.
 */
package com.cybezo.net.monitor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

@SuppressLint("MissingPermission")
class NetChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            return
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            // Passes true so listeners hear about the change; init passes false for the first
            // silent read.
            NetworkMonitor.refresh(context, true)
        }
    }

    companion object {
        private const val TAG = "NetChangeReceiver"

        @Volatile
        private var registered = false

        /**
         * 注册一个监听网络消息的广播
         */
        @Synchronized
        fun register(context: Context) {
            if (registered) {
                return
            }
            registered = true
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            (context.applicationContext ?: context).registerReceiver(NetChangeReceiver(), filter)
        }
    }
}
