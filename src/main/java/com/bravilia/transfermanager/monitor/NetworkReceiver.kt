/*
 * Listens for connectivity-change broadcasts and forwards each one to
 * NetworkMonitor.onNetworkChanged with the receiving context. The companion register method
 * installs a receiver for these broadcasts at most once. It guards this with a synchronized,
 * volatile flag.
 */
package com.bravilia.transfermanager.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

class NetworkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, or any action other than the connectivity change, is ignored.
        if (intent == null) return
        val action = intent.action
        if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
            NetworkMonitor.onNetworkChanged(context)
        }
    }

    companion object {
        private const val TAG = "NetworkReceiver"
        @Volatile
        private var registered = false

        @Synchronized
        fun register(context: Context) {
            // After the first call sets the flag, every later call returns here, so a second
            // receiver is never registered.
            if (registered) return
            registered = true

            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(NetworkReceiver(), filter)
        }
    }
}
