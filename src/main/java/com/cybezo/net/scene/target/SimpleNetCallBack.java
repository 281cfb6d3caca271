package com.cybezo.net.scene.target;

import android.util.Log;

import com.cybezo.net.scene.NetCallBack;

/**
 * For requests whose answer nobody waits for: the result is dropped and a failure is only logged.
 */
public class SimpleNetCallBack<T> implements NetCallBack<T> {
    private static final String TAG = "SimpleNetCallBack";

    @Override
    public void onSuccess(T response) {
    }

    @Override
    public void onError(Exception e) {
        Log.w(TAG, "request failed", e);
    }
}
