package com.cybezo.net.scene;

import android.content.Context;

import com.cybezo.R;
import com.cybezo.model.DataTypes;
import com.cybezo.net.NetworkException;

import io.reactivex.functions.Function;

/**
 * Turns an answer that arrived fine but reports success false into an error, so that it reaches
 * the subscriber's onError like a failed request instead of being shown as data.
 */
public class BizExceptionInterceptor<T extends DataTypes.SimpleResponse> implements Function<T, T> {
    private final Context context;

    public BizExceptionInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public T apply(T response) throws Exception {
        if (!response.success) {
            throw new NetworkException(NetworkException.NetExcep.unknown, 0,
                    context.getString(R.string.exception_unknown), null, null);
        }
        return response;
    }
}
