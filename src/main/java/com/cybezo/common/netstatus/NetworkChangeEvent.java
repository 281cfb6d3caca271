/*
 * Carries the network type as a plain event object.
 */
package com.cybezo.common.netstatus;

public class NetworkChangeEvent {
    public NetUtils.NetType netType;

    public NetworkChangeEvent(NetUtils.NetType type) {
        netType = type;
    }
}
