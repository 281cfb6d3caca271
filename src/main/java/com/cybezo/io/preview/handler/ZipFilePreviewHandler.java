/*
 * Loads the file listing of a zip archive for preview. The constructor builds an RxPreview from
 * the request. requestStoragePermission then starts the handler and subscribes to the bullet
 * stream. A kind 3 bullet carries the listing response, which becomes PreviewParams through
 * toPreviewParams.
 */
package com.cybezo.io.preview.handler;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.preview.ZipRepretationStatus;
import com.cybezo.model.zip.ZipPreviewParams;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ZipFilePreviewHandler extends PreviewHandler<DataTypes.ZipFileListResponse> {


    public ZipFilePreviewHandler(LoadPreviewRequest request) {
        super(request);
        FileItem item = request.getFileItem();
        long reviewId = request.getReviewId();
        DataTypes.FileVersion version = request.getFileVersion();
        // buildPreview picks the RxPreview for this file, kind, review id and version.
        rxPreview = PreviewUtils.buildPreview(item, request.getKind(), reviewId, version);
    }

    @Override
    public void requestStoragePermission() {
        // After a "don't ask again" denial, skip the request once.
        if(!noAskPermissionDenied){
            super.requestStoragePermission();
        }else{
            noAskPermissionDenied=false;
        }
        // start runs after the permission step on both branches, then the subscription begins
        // polling.
        start();
        rxPreview.observe().subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object p) {
                handleBullet((PreviewBullet) p);
            }

            public void handleBullet(PreviewBullet bullet) {
                // Kind 3 ends the load through handleResponse. Kind 2 reaches no callback because
                // every status branch returns. Other kinds are ignored.
                switch (bullet.getKind()) {
                    case 2: {
                        ZipRepretationStatus status = ZipRepretationStatus.valueOf(((DataTypes.ZipFileListResponse) bullet.getPayload()).status);
                        switch (status) {
                            default:
                                return;
                        }
                    }
                    case 3: {
                        DataTypes.ZipFileListResponse response = (DataTypes.ZipFileListResponse) bullet.getPayload();
                        handleResponse(response);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Stream errors are cast to Exception and reported through handleError, which also
                // cancels progress.
                handleError((Exception) e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();

    }

    /**
     * The title is the file name. The data bundles the item, version, review id and the listing
     * response.
     */
    @Override
    public PreviewParams toPreviewParams(DataTypes.ZipFileListResponse response) {
        return new PreviewParams.Builder()
                .setTitle(request.getFileItem().getName())
                .setData(new ZipPreviewParams(request.getFileItem(), request.getFileVersion(), request.getReviewId(), response))
                .build();
    }
}
