/*
 * Fetches a preview URL from the server and packages it, with authentication headers, into preview
 * parameters. requestStoragePermission calls start() and subscribes to the preview stream on an IO
 * thread; a kind 3 bullet hands its String URL to handleResponse and errors go to handleError.
 * toPreviewParams adds the auth token and global headers, and for WPS previews attaches a callback
 * that sends success or conversion failure, with the time elapsed since the request was created,
 * to the preview log API.
 */
package com.cybezo.io.preview.handler;

import android.net.Uri;

import com.cybezo.api.PreviewLogApi;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.net.Header;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class OnlinePreviewHandler extends PreviewHandler<String> {
    public OnlinePreviewHandler(LoadPreviewRequest request) {
        super(request);
        FileItem fileItem = request.getFileItem();
        long reviewId = request.getReviewId();
        DataTypes.FileVersion fileVersion = request.getFileVersion();
        // As in the media handler, kind, review id and file version must be final when the handler
        // is built.
        rxPreview = PreviewUtils.buildPreview(fileItem, request.getKind(), reviewId, fileVersion);
    }


    @Override
    public void requestStoragePermission() {
        // No offline check is made here; this handler always loads from the preview stream.
        start();
        Observer<PreviewBullet> observer = new Observer<PreviewBullet>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(PreviewBullet bullet) {
                handleBullet(bullet);
            }

            private void handleBullet(PreviewBullet bullet) {

                // Kinds other than 3 are ignored; the kind 3 payload is the preview URL as a
                // String.
                switch (bullet.getKind()) {
                    case 1:
                        break;
                    case 3:
                        String responseUrl = (String) bullet.getPayload();
                        handleResponse(responseUrl);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                Exception e1 = (Exception) e;
                handleError(e1);
            }

            @Override
            public void onComplete() {

            }
        };
        // Only subscription is moved to the IO scheduler; no observeOn is set here.
        rxPreview.observe()
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public PreviewParams toPreviewParams(String object) {
        Map<String, String> tryHeaders = new HashMap();
        String headerName = "Auth-Token";
        tryHeaders.put(headerName, NetworkManager.getAuthToken());
        // Global headers are put after the token, so a global header named Auth-Token replaces it.
        for (Header h : NetUtils.getGlobalHeaders()) {
            tryHeaders.put(h.getName(), h.getValue());
        }

        PreviewParams.Builder builder = new PreviewParams.Builder()
                .setTitle(request.getFileItem().getName())
                .setUri(Uri.parse(object))
                .putHeaders(tryHeaders);

        // Only WPS previews get the reporting callback.
        if (request.getKind().equals(PreviewType.Category.wps)) {
            builder.putExtra("WpsCallback", new WpsCallback(new WpsCallback.Listener() {
                @Override
                public void onSuccess() {//金山预览上报
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> e) {
                            try {
                                // Elapsed time is measured from request creation: created at 10000
                                // ms and succeeding at 11500 ms reports 1500. The call is
                                // synchronous, hence the IO scheduler.
                                NetEngine.request(PreviewLogApi.INSTANCE.createGeneratedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp())).fetchSync();
                                e.onNext(true);
                            } catch (Exception exception) {
                                e.onError(exception);
                            }
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    // Reporting errors are only printed and do not affect the
                                    // preview.
                                    e.printStackTrace();
                                }
                            });
                }

                @Override
                public void onFail(final String msg) {
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> e) {
                            try {
                                // Failure reports send the same elapsed time plus the message
                                // passed to onFail.
                                NetEngine.request(PreviewLogApi.INSTANCE.createTransformFailedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp(), msg)).fetchSync();
                                e.onNext(true);
                            } catch (Exception exception) {
                                e.onError(exception);
                            }
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                }
            }));
        }
        return builder.build();
    }

}
