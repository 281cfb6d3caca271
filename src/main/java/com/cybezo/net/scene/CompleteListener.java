package com.cybezo.net.scene;

import com.cybezo.net.scene.response.NetResponse;

/**
 * A callback with one exit: success and failure both arrive in onComplete, as a NetResponse holding
 * either the parsed answer (data) or the failure (error).
 */
public abstract class CompleteListener<T> implements NetCallBack<T> {

    protected abstract void onComplete(NetResponse<T> result);

    @Override
    public final void onSuccess(T response) {
        NetResponse<T> result = new NetResponse<>();
        result.data = response;
        onComplete(result);
    }

    @Override
    public final void onError(Exception e) {
        NetResponse<T> result = new NetResponse<>();
        result.error = e;
        onComplete(result);
    }
}
