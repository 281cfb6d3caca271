/*
 * Checks that the app's application class starts the network monitor singleton on launch. After a
 * broadcast reports a disconnected network, the test expects the monitor's listeners to hear it
 * once and the monitor's own state to follow.
 */
package com.cybezo.net.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybezo.CybezoApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The application's start registers the network monitor; connectivity broadcasts reach its listeners. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void startWatchesConnectivityAndNotifiesListeners() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric created the app's own application class, and its startup registered the
        // monitor.
        assertTrue(app instanceof CybezoApplication);
        // Before any broadcast, the monitor reads Robolectric's default network as connected.
        assertTrue(NetworkMonitor.INSTANCE.isConnected());

        List<Boolean> heard = new ArrayList<>();
        // Records each connected flag passed to the listener, registered under the key "test".
        NetworkMonitor.INSTANCE.addListener("test", (connected, type) -> heard.add(connected));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a Wi-Fi one that is disconnected, for the monitor to read when
        // the broadcast arrives.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so idling it delivers the broadcast.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // One broadcast yields exactly one callback, and it reports false.
        assertEquals(1, heard.size());
        assertFalse(heard.get(0));
        assertFalse(NetworkMonitor.INSTANCE.isConnected());
    }
}
