/*
 * Fetches one URL for a file's editing page in a single request, with no polling. On success it
 * emits one kind 3 bullet whose payload is the URL string. On failure it emits an error. The
 * category picks the endpoint: yiqixie uses getYiqixieUrl and any other category uses
 * getCollabEditUrl. The builder defaults an unset category to yiqixie.
 */
package com.cybezo.io.preview.rx;

import com.cybezo.api.FileFolderApi;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class RxYiQiXiePreview implements RxPreview {
    private FileItem fileItem;
    private long reviewId;
    private DataTypes.FileVersion fileVersion;
    private PreviewType.Category category;
    /**
     * Checked only once, before the request, so a cancel after the request has started does not
     * stop this stream.
     */
    private boolean cancelled = false;


    @Override
    public Observable<PreviewBullet> observe() {
        return Observable.create(new ObservableOnSubscribe<PreviewBullet>() {

            @Override
            public void subscribe(ObservableEmitter<PreviewBullet> emitter) throws Exception {
                emitPreview(emitter);
            }
        }).subscribeOn(Schedulers.io());
    }

    public void emitPreview(ObservableEmitter<PreviewBullet> emitter) {
        try {
            if (cancelled)
                return;
            NetParams<DataTypes.YiqixieResponse> request;
            // Both requests send -1 for a review id that is not positive and a null version key
            // when there is no version.
            NetParams<DataTypes.YiqixieResponse> request1 = FileFolderApi.getYiqixieUrl(fileItem.getId(),
                    reviewId > 0 ? reviewId : -1,
                    fileVersion == null ? null : fileVersion.file_version_key);

            NetParams<DataTypes.YiqixieResponse> request2 = FileFolderApi.getCollabEditUrl(fileItem.getId(),
                    reviewId > 0 ? reviewId : -1,
                    fileVersion != null ? fileVersion.file_version_key : null);

            if (category == PreviewType.Category.yiqixie) {
                request = request1;
            }else{
                request=request2;
            }
            // Blocking fetch on the IO thread. Any exception, including one thrown here, goes to
            // emitter.onError through the outer catch.
            DataTypes.YiqixieResponse result = NetEngine.request(request).fetchSync();
            // An unsuccessful response becomes an unknown NetworkException. No path emits
            // onComplete.
            if (result.success) {
                emitter.onNext(PreviewBullet.withPayload(3, result.url));
            } else {
                emitter.onError(new NetworkException(NetworkException.NetExcep.unknown));
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public static class Builder {
        private RxYiQiXiePreview preview;

        public Builder() {
            preview = new RxYiQiXiePreview();
        }

        public Builder setFileItem(FileItem item) {
            this.preview.fileItem = item;
            return this;
        }

        public Builder setFileVersion(DataTypes.FileVersion version) {
            preview.fileVersion = version;
            return this;
        }

        public Builder setReviewId(long reviewId) {
            preview.reviewId = reviewId;
            return this;
        }

        public Builder setCategory(PreviewType.Category category) {
            preview.category = category;
            return this;
        }

        public RxYiQiXiePreview build() {
            // An unset category defaults to yiqixie, which routes to getYiqixieUrl.
            if (preview.category == null) {
                preview.category = PreviewType.Category.yiqixie;
            }
            return preview;
        }
    }
}
