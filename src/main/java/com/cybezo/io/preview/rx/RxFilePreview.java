/*
 * Polls the server for a file's preview representation on an IO thread and emits bullets: kind 1
 * at start, kind 2 for each poll still pending, kind 3 carrying the Representation once generated,
 * or an error. Subclasses hook onSucceed and onError. cancel sets a flag that is checked at the
 * top of each poll. Neither success nor error paths emit onComplete.
 */
package com.cybezo.io.preview.rx;

import android.text.TextUtils;

import com.cybezo.api.FileFolderApi;
import com.cybezo.common.logger.Logger;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Repertation_Status;
import com.cybezo.model.preview.Representation;
import com.cybezo.net.NetworkException;
import com.cybezo.net.PreviewLimitException;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public abstract class RxFilePreview implements RxPreview {


    protected FileItem fileItem;

    protected long reviewId;
    protected DataTypes.FileVersion fileVersion;
    protected PreviewType.Category category;

    /**
     * Volatile because cancel is called from another thread while the loop runs on the IO
     * scheduler.
     */
    protected volatile boolean cancelled = false;
    /**
     * Attempt counter sent to the server. start adds one and each poll adds one. For example, from
     * 0, start makes it 1 and the first request sends 2. It resets only on success, so it keeps
     * counting across failed subscriptions.
     */
    int repeatTimes =0;

    protected void start(){
        repeatTimes++;
        Logger.log((Object) "RxFilePreview:onStart");
    }
    /**
     * Empty hook for subclasses.
     */
    protected void onError(Exception e) {
    }

    protected void onSucceed(Representation result){
        Logger.log((Object) "RxFilePreview:onSucceed");
        repeatTimes =0;
    }

    @Override
    public Observable<PreviewBullet> observe() {
        return Observable.create(new ObservableOnSubscribe<PreviewBullet>() {

            @Override
            public void subscribe(ObservableEmitter<PreviewBullet> emitter) throws Exception {
                emitPreview(emitter);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * No version gives -1, and a review id that is not positive gives -1. The source id is the
     * file id. category must be non-null because its name is sent as the kind.
     */
    private Representation fetchRepresentation(int repeatTimes) throws Exception {
        Logger.log((Object) ("RxFilePreview:getRepresentation->repeat_times="+repeatTimes));
        long fileId = fileItem.id;
        long versionId = fileVersion == null ? -1 : fileVersion.id;
        long sourceId = fileId;
        long revieId = reviewId > 0 ? reviewId : -1;
        return withKind(NetEngine.request(FileFolderApi.getRepresentationInfo(fileId,
                versionId, sourceId, revieId, repeatTimes, category.name())).fetchSync(), category.name());
    }
    public void emitPreview(ObservableEmitter<PreviewBullet> emitter) {
        emitter.onNext(PreviewBullet.withKind(1));
        start();
        // The other category fails at once with preview_not_supported, before any request.
        if (category == PreviewType.Category.other) {
            Representation result = new Representation();
            result.status=Repertation_Status.generating_failed.name();
            onError(new NetworkException(NetworkException.NetExcep.preview_not_supported));
            emitter.onError(new NetworkException(NetworkException.NetExcep.preview_not_supported));
            return;
        }
        Logger.log((Object) ("RxFilePreview:repeat_times="+repeatTimes));
        while (true) {
            // Interruption or cancellation ends the stream silently, with no terminal event.
            if (Thread.currentThread().isInterrupted() || cancelled)
                return;
            Representation result = null;
            repeatTimes++;
            try {
                result = fetchRepresentation(repeatTimes);
            } catch (Exception e) {
                onError(e);
                emitter.onError(e);
                return;
            }
            // A failure status maps its reason through NetExcep.valueOf. A name with no matching
            // constant throws and is reported as unknown, and an empty reason is also reported as
            // unknown. preview_exceeds_limit becomes a PreviewLimitException carrying the result.
            if (Repertation_Status.file_not_in_final_storage.name().equals(result.status) ||Repertation_Status.generating_failed.name().equals(result.status) ) {
                if (!TextUtils.isEmpty(result.representation_fail_reason)) {
                    try {
                        Logger.log((Object) ("RxFilePreview:repeat_times="+ repeatTimes));
                        NetworkException.NetExcep reason=NetworkException.NetExcep.valueOf(result.representation_fail_reason);
                        if(reason==NetworkException.NetExcep.preview_exceeds_limit){
                            onError(new PreviewLimitException(result));
                            emitter.onError(new PreviewLimitException(result));
                        }else{
                            onError(new NetworkException(reason));
                            emitter.onError(new NetworkException(reason));
                        }
                    } catch (Exception e) {
                        onError(new NetworkException(NetworkException.NetExcep.unknown));
                        emitter.onError(new NetworkException(NetworkException.NetExcep.unknown));
                    }

                } else {
                    onError(new NetworkException(NetworkException.NetExcep.unknown));
                    emitter.onError(new NetworkException(NetworkException.NetExcep.unknown));
                }
                return;
            } else if (Repertation_Status.generated.name().equals(result.status)) {
                // The subclass hook runs before the kind 3 bullet is emitted.
                onSucceed(result);
                emitter.onNext(PreviewBullet.withPayload(3, result));
                return;
            }
            // Any other status counts as still pending: emit kind 2 and wait one second before
            // polling again.
            emitter.onNext(PreviewBullet.withKind(2));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag makes the check at the top of the loop return on
                // the next pass, after the unknown error is reported.
                Thread.currentThread().interrupt();
                onError(new NetworkException(NetworkException.NetExcep.unknown));
                if (!emitter.isDisposed())
                    emitter.onError(new NetworkException(NetworkException.NetExcep.unknown));
            }
        }
    }

    /**
     * A null response becomes a fault representation for the category, and an empty kind is filled
     * with the category name.
     */
    protected Representation withKind(Representation src, String category) {
        if (src == null)
            src = Representation.newFaultRepresentation(category);
        if (TextUtils.isEmpty(src.kind))
            src.kind = category;
        return src;
    }

    @Override
    public void cancel() {
        cancelled=true;
    }
}
