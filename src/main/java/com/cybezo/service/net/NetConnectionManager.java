/*
 * Keeps one app-wide view of network connectivity. The enum constant registers with NetworkMonitor
 * when it is created, and each change is forwarded through notifyConnectionChanged to listeners
 * kept by string key. It also decides how a failed request is reported: a dialog for the first
 * failure after a loss of connection, and a toast after that.
 */
package com.cybezo.service.net;

import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.AppDebug;
import com.cybezo.net.monitor.NetType;
import com.cybezo.net.monitor.NetworkChangeListener;
import com.cybezo.net.monitor.NetworkMonitor;
import com.cybezo.service.R;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public enum NetConnectionManager {

    INSTANCE;

    private final String tag = "NetConnectionManager";

    /**
     * Starts true. Showing the dialog sets it false, a reported loss sets it true and a reported
     * recovery sets it false, so a failure while the monitor says online only shows a toast.
     */
    private boolean showDialogOnDisconnect = true;

    private Map<String, NetConnectionListener> listeners = new HashMap<String, NetConnectionListener>();

    {
        // Field initializers above run first in textual order, so tag and the listener map exist
        // before this callback can fire.
        NetworkMonitor.INSTANCE.addListener(tag, new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(boolean available, @NotNull NetType netType) {
                NetConnectionManager.this.notifyConnectionChanged(available);
            }
        });
    }

    public void handleNetDisconnectEvent(BaseActivity activity) {
        if (showDialogOnDisconnect) {
            DialogBuilder.builder().positiveText(activity.getString(R.string.ok)).title(activity.getString(R.string.tips)).cancelable(true)
                    .content(new DialogContent.TextTips(activity).text(activity.getString(R.string.exception_exception_know_host))).build()
                    .show(activity.getSupportFragmentManager(), "show_dialog");
            INSTANCE.showDialogOnDisconnect = false;
            AppDebug.debug(tag, "--NetConnectionManager--SHOW_DIALOG " + showDialogOnDisconnect);
        } else {
            MessageToast.showTyped(activity, activity.getString(R.string.exception_exception_know_host), ToastType.error);
            AppDebug.debug(tag, "--NetConnectionManager--SHOW_DIALOG " + showDialogOnDisconnect);
        }
    }

    public void notifyConnectionChanged(boolean isNetWorkAvailable) {
        showDialogOnDisconnect = !isNetWorkAvailable;
        for (NetConnectionListener netConnectionListener : listeners.values()) {
            netConnectionListener.onConnectionChanged(isNetWorkAvailable);
        }
    }

    /**
     * A second listener under the same key replaces the first; notification order follows the
     * HashMap and is unspecified.
     */
    public void registerNetConnectionListener(String str, NetConnectionListener listener) {
        listeners.put(str, listener);
    }

    public void unregisterNetConnectionListener(String str) {
        listeners.remove(str);
    }


    public interface NetConnectionListener {
        void onConnectionChanged(boolean isConnected);
    }

}
