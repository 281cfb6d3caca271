/*
 * Fetches a raw string through a Target and parses it into the target's result type, using this
 * request's JSONConvert or else NetEngine's default. The same fetch-and-parse path runs three
 * ways: on NetEngine's executor with callbacks (execute2), on the calling thread (fetchSync), or
 * as an Observable subscribed on the io scheduler. Params are read from the target when parsing,
 * so Target.request must have set them first.
 */
package com.cybezo.net.scene.request;

import android.os.Process;
import android.support.annotation.NonNull;

import com.cybezo.common.logger.Logger;
import com.cybezo.net.scene.JSONConvert;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.target.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NetRequest<T> {
    @NonNull
    protected Target target;
    /**
     * Null means NetEngine.getJsonConvert() is looked up at parse time.
     */
    JSONConvert converter;

    public NetRequest(@NonNull Target target) {
        this.target = target;
    }

    public NetRequest<T> setConverter(JSONConvert converter) {
        this.converter = converter;
        return this;
    }

    /**
     * The list request shares this Target, with its params and headers; the converter is copied
     * only when one is set.
     */
    public NetRequestArray<List<T>> toArrayRequest() {
        NetRequestArray<List<T>> request = new NetRequestArray<>(target);
        if (converter != null) {
            request.setConverter(converter);
        }
        return request;
    }

    /**
     * Returns false at once, and the callback is invoked later on an executor thread. An exception
     * thrown by onSuccess itself is not routed to onError, because that call sits outside the try
     * block.
     */
    public boolean execute2(final NetCallBack<T> back) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                T response;
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    String string = target.getBody();
                    response = parseResponse(string);
                } catch (Exception e) {
                    e.printStackTrace();
                    back.onError(e);
                    return;
                }
                back.onSuccess(response);
            }
        };
        NetEngine.getExecutor().execute(task);
        return false;
    }

    public T fetchSync() throws Exception {
        String response = target.getBody();
        return parseResponse(response);
    }

    public String fetchString() throws Exception {
        return target.getBody();
    }

    public Observable<T> observe() {
        Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                try {
                    emitter.onNext(fetchSync());
                } catch (Throwable th) {
                    th.printStackTrace();
                    emitter.onError(th);
                } finally {
                    emitter.onComplete();
                }
            }
        });
        return observable.subscribeOn(Schedulers.io());
    }

    protected T parseResponse(String response) {
        // Throws NullPointerException if the target has no params yet.
        Logger.debug((Object) ("Net-Request:\n" + target.getParams().toString() + "\nNet-Response:\n" + response));
        JSONConvert convert = converter == null ? NetEngine.getJsonConvert() : converter;
        return (T) convert.parseObject(response, target.getResultType());
    }
}
