/*
 * Callback that receives the connection flag and network kind after a broadcast refresh.
 */
package com.cybezo.net.monitor

interface NetworkChangeListener {
    fun onNetworkChanged(connected: Boolean, type: NetType)
}
