/*
 * Sorts a NetworkInfo into a coarse network kind: none, Wi-Fi, 2G, 3G, 4G or unrecognised. Only a
 * connected or connecting network gets a kind other than NET_NONE. Wi-Fi is decided by the network
 * type, and mobile networks by subtype, with the subtype name as a fallback that can only give 3G.
 */
package com.cybezo.net.monitor

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

enum class NetType {
    /**
     * 没网络
     */
    NET_NONE,

    /**
     * wifi
     */
    NET_WIFI,

    /**
     * 2g
     */
    NET_2G,

    /**
     * 3g
     */
    NET_3G,

    /**
     * 4g
     */
    NET_4G,

    /**
     * 未识别
     */
    NET_UNKNOW;

    companion object {
        fun fromNetworkInfo(info: NetworkInfo?): NetType {
            var netType: NetType
            if (info != null) {
                val state = info.state
                val strSubTypeName = info.subtypeName
                if (state != null) {
                    // Any other state, such as DISCONNECTED or SUSPENDED, takes the else branch
                    // and becomes NET_NONE.
                    netType = when (state) {
                        // Non-Wi-Fi networks are matched by subtype. For example,
                        // NETWORK_TYPE_EDGE gives NET_2G, NETWORK_TYPE_HSPA gives NET_3G and
                        // NETWORK_TYPE_LTE gives NET_4G.
                        NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING -> if (info.type == ConnectivityManager.TYPE_WIFI) NET_WIFI else when (info.subtype) {
                            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> NET_2G
                            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> NET_3G
                            TelephonyManager.NETWORK_TYPE_LTE -> NET_4G
                            else -> when {
                                // Unlisted subtypes fall back to the subtype name, compared
                                // ignoring case, so "wcdma" still maps to NET_3G. A null name
                                // fails every comparison and yields NET_UNKNOW.
                                strSubTypeName.equals(
                                    "TD-SCDMA",
                                    ignoreCase = true
                                ) || strSubTypeName.equals(
                                    "WCDMA",
                                    ignoreCase = true
                                ) || strSubTypeName.equals(
                                    "CDMA2000",
                                    ignoreCase = true
                                ) -> NET_3G
                                else -> NET_UNKNOW
                            }
                        }
                        else -> NET_NONE
                    }
                    return netType
                }
            }
            // Reached when info is null or its state is null, and both cases count as no network.
            netType = NET_NONE
            return netType
        }
    }
}
