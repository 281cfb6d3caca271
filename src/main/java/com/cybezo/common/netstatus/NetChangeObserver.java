/*
 * Empty callbacks for network changes; subclasses override only what they need.
 */
package com.cybezo.common.netstatus;

public class NetChangeObserver {

    public void onDisconnected() {
    }

    public void onConnected(NetUtils.NetType type) {
    }

}
