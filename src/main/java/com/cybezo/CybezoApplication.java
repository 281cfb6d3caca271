package com.cybezo;

import android.app.Application;

import com.cybezo.net.monitor.NetworkMonitor;
import com.garvonix.aop.FAOP;

/**
 * The application: sets up the app's shared parts once per process.
 */
public class CybezoApplication extends Application {

    private static CybezoApplication instance;

    public static CybezoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FAOP.init(this);
        NetworkMonitor.INSTANCE.init(this);
    }
}
