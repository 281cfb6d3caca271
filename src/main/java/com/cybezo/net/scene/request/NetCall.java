package com.cybezo.net.scene.request;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.target.Target;

/**
 * The request NetEngine hands out. Besides the ways of NetRequest, it can run in the background
 * and answer on the main thread.
 */
public class NetCall<T> extends NetRequest<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetCall(@NonNull Target target) {
        super(target);
    }

    /**
     * Fetches and parses on NetEngine's executor, then calls back on the main thread, so the
     * callback may touch views.
     */
    public void enqueue(final NetCallBack<? super T> callBack) {
        execute2(new NetCallBack<T>() {
            @Override
            public void onSuccess(final T response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(e);
                    }
                });
            }
        });
    }
}
