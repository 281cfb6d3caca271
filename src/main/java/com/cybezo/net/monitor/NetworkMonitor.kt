/*
 * Keeps the latest NetType in an atomic reference and passes it to listeners keyed by tag. init
 * registers the broadcast receiver and sets the value without notifying anyone. Each later
 * broadcast calls refresh with notify true, which re-reads the active network, stores its kind and
 * then calls every listener. Before any refresh the reference holds null, so isConnected reads
 * true and isWifi reads false.
 */
package com.cybezo.net.monitor

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import java.util.concurrent.atomic.AtomicReference

/**
 * 网络检测
 */
object NetworkMonitor {
    private const val TAG = "NetworkMonitor"
    /**
     * Keyed by tag, so adding under an existing tag replaces the earlier listener.
     */
    private val listeners = hashMapOf<String, NetworkChangeListener>()
    private val currentNetType = AtomicReference<NetType>()
    /**
     * 初始化网络状态，并注册动态广播
     */
    @SuppressLint("MissingPermission")
    fun init(context: Context) {
        NetChangeReceiver.register(context)
        refresh(context, false)
    }

    fun addListener(tag: String, listener: NetworkChangeListener) {
        listeners[tag] = listener
    }

    fun removeListener(tag: String) {
        listeners.remove(tag)
    }

    /**
     * 通知网络状态变化，并更新当前网络状态
     */
    @SuppressLint("MissingPermission")
    fun refresh(context: Context, notify: Boolean) {
        val info = fetchNetworkInfo(context)
        val type = NetType.fromNetworkInfo(info)
        currentNetType.set(type)
        if (notify) {
            // Iterates a copy of the values, so a listener may add or remove listeners during its
            // callback. isConnected reads the type stored just above.
            listeners.values.toList().forEach { it.onNetworkChanged(isConnected, type) }
        }
    }

    fun getCurrentNetType(): NetType {
        return currentNetType.get()
    }

    private fun fetchNetworkInfo(context: Context): NetworkInfo? {
        val manager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when no network is active, and fromNetworkInfo maps that to NET_NONE.
        return manager.activeNetworkInfo
    }

    /**
     * 是否为wifi
     */
    val isWifi: Boolean
        get() = currentNetType.get() == NetType.NET_WIFI

    /**
     * 是否有网络链接
     */
    val isConnected: Boolean
        get() = currentNetType.get() != NetType.NET_NONE


}
