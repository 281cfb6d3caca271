/*
 * Tracks connectivity for the whole process in static state and fans changes out to registered
 * observers. register() attaches one shared receiver instance to the application context for both
 * the system connectivity action and this app's own action. sendConnectivityBroadcast() lets code
 * force a re-check through that same path. Each onReceive re-reads availability through NetUtils,
 * updates the static connected flag and type, then calls every observer. Observers are held
 * strongly in a static list, so each one must be removed with removeObserver to stop receiving
 * callbacks.
 */
package com.cybezo.common.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class NetStateReceiver extends BroadcastReceiver {
    public static final String CONNECTIVITY_CHANGE_ACTION = "com.cybezo.garvonix.net.conn.CONNECTIVITY_CHANGE";
    public static final String LOG_TAG = "NetStateReceiver";
    private static final String SYSTEM_CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Static and written only in onReceive, so it stays false until the first broadcast arrives
     * after register().
     */
    private static boolean connected;
    /**
     * Updated only on connect; after a disconnect it keeps the last connected type.
     */
    private static NetUtils.NetType netType;
    private static ArrayList<NetChangeObserver> observers = new ArrayList<>();
    /**
     * The single instance passed to register/unregister; onReceive also overwrites it with
     * whichever instance received the broadcast.
     */
    private static BroadcastReceiver receiver;

    /**
     * Double-checked lazy creation, so repeated register() calls reuse one receiver object rather
     * than creating new ones.
     */
    private static BroadcastReceiver getReceiver() {
        if (receiver == null) {
            synchronized (NetStateReceiver.class) {
                if (receiver == null) {
                    receiver = new NetStateReceiver();
                }
            }
        }
        return receiver;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static NetUtils.NetType getNetType() {
        return netType;
    }

    // 手动添加对网络状态变化的观察者
    public static void addObserver(NetChangeObserver observer) {
        // Recreates the list if it was cleared to null; duplicates are not filtered, so adding the
        // same observer twice gives it two callbacks per change.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    // 手动取消对网络状态变化的观察者
    public static void removeObserver(NetChangeObserver observer) {
        // Only one entry is removed per call, so an observer added twice needs two removals.
        if (observers != null && observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    /**
     * Registers on the application context so the registration is not tied to the lifetime of the
     * calling activity.
     */
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NetStateReceiver.CONNECTIVITY_CHANGE_ACTION);
        intentFilter.addAction(NetStateReceiver.SYSTEM_CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(NetStateReceiver.getReceiver(), intentFilter);
    }

    public static void sendConnectivityBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(CONNECTIVITY_CHANGE_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * The exception unregisterReceiver throws for a receiver that is not registered is caught and
     * dropped, so calling this twice or before register() does nothing.
     */
    public static void unregister(Context context) {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receiver = this;
        // Both actions take the same path, so a manual broadcast produces the same state update
        // and callbacks as a system one.
        if (intent.getAction().equalsIgnoreCase(SYSTEM_CONNECTIVITY_ACTION)
                || intent.getAction().equalsIgnoreCase(CONNECTIVITY_CHANGE_ACTION)) {
            if (!NetUtils.isNetworkAvailable(context)) {
                Log.d(LOG_TAG + ":", "<--- network disconnected --->");
                connected = false;
            } else {
                Log.d(LOG_TAG + ":", "<--- network connected --->");
                connected = true;
                netType = NetUtils.getNetType(context);
            }
            // Observers are notified on every matching broadcast, even when the state did not
            // change.
            notifyObservers();
        }
    }

    /**
     * 通知网络发生变化
     */
    private void notifyObservers() {
        if (!observers.isEmpty()) {
            // Iterates over a copy, so an observer may add or remove observers inside its callback
            // without breaking the loop.
            for (NetChangeObserver observer : new ArrayList<>(observers)) {
                if (observer != null) {
                    // Every observer receives the same callback, chosen from the connected flag
                    // that was just set.
                    if (NetStateReceiver.isConnected()) {
                        observer.onConnected(netType);
                    } else {
                        observer.onDisconnected();
                    }
                }
            }
        }
    }
}
