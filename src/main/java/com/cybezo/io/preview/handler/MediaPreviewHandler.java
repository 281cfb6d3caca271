/*
 * Prepares video or audio previews as a Uri, either a remote download URL or a decrypted local
 * file. The constructor builds the preview stream from the request; requestStoragePermission then
 * calls start() and picks the source: file versions and review copies always come from the server,
 * a downloaded offline copy is decrypted when the request cares about offline, and everything else
 * is fetched from the server. Both paths deliver their Uri through handleResponse and failures
 * through handleError, and toPreviewParams turns that Uri into player parameters.
 */
package com.cybezo.io.preview.handler;

import android.net.Uri;
import android.text.TextUtils;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.encryption.EncryptionBullet;
import com.cybezo.io.encryption.RxEncryption;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.preview.Representation;
import com.cybezo.model.transfer.NewOfflineItem;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * A:适用于视频/音频的预览，
 */
public class MediaPreviewHandler extends PreviewHandler<Uri> {


    public MediaPreviewHandler(LoadPreviewRequest request) {
        super(request);
        FileItem fileItem = request.getFileItem();
        long reviewId = request.getReviewId();
        DataTypes.FileVersion fileVersion = request.getFileVersion();
        // The preview stream depends on kind, review id and file version, so the request must be
        // fully built before the handler is created.
        rxPreview = PreviewUtils.buildPreview(fileItem, request.getKind(), reviewId, fileVersion);
    }

    @Override
    public void requestStoragePermission() {
        // When noAskPermissionDenied is set, the permission request is skipped once and the flag
        // is reset, but loading still goes ahead.
        if (!noAskPermissionDenied) {
            super.requestStoragePermission();
        } else {
            noAskPermissionDenied = false;
        }
        start();
        FileItem fileItem = request.getFileItem();
        NewOfflineItem item = NewOfflineItemService.instance().queryByFileId(fileItem.getItemId());
        boolean downloadedOffline =
                item != null && !TextUtils.isEmpty(item.fileSaveIn) && SystemHelper.fileExists(item.fileSaveIn);
        // Versions and review copies never use the offline copy, even if one exists for the same
        // item id.
        if (request.isOriginFile() || request.isReviewFile()) {//历史版本或者审阅文件
            loadFromServer();
            return;
        }
        if (request.isCareOffline() && item != null && downloadedOffline) {//已下载到离线列表，解密本地文件
            decryptOfflineFile(item);
        } else {
            loadFromServer();
        }
    }

    private void loadFromServer() {
        Observer<PreviewBullet> observer = new Observer<PreviewBullet>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PreviewBullet bullet) {
                handleBullet(bullet);
            }

            private void handleBullet(PreviewBullet bullet) {
                // Only a kind 3 bullet carries a result; kind 1 and any other kind are ignored.
                switch (bullet.getKind()) {
                    case 1:
                        break;
                    case 3:
                        // The payload is a Representation whose download_url becomes the media
                        // Uri.
                        Representation representation = (Representation) bullet.getPayload();
                        String downloadUrl = representation.download_url;
                        Uri uri = Uri.parse(downloadUrl);
                        handleResponse(uri);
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
        rxPreview.observe()
                .subscribe(observer);
    }

    private void decryptOfflineFile(NewOfflineItem item) {
        FileItem fileItem = request.getFileItem();
        RxEncryption encryption = new RxEncryption();
        String fileVersion = fileItem.getFile_version_key();
        Observer<EncryptionBullet> observer = new Observer<EncryptionBullet>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(EncryptionBullet bullet) {
                handleBullet(bullet);
            }

            private void handleBullet(EncryptionBullet bullet) {
                int progress;
                // Bullets below 100 only report progress; one at 100 or more carries the path of
                // the decrypted file, which is turned into a file Uri.
                if (bullet.getProgress() < 100) {
                    progress = (int) (bullet.getProgress() * 100 / bullet.getTotal());
                } else {
                    String decryptFile = bullet.getFilePath();
                    Uri uri = Uri.fromFile(new File(decryptFile));
                    handleResponse(uri);
                }
            }

            @Override
            public void onError(Throwable e) {
                handleError((Exception) e);
            }

            @Override
            public void onComplete() {

            }
        };
        // The offline file is decrypted using the item's file version key.
        encryption.decryptFile(item.fileSaveIn, fileVersion).subscribe(observer);
    }


    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public PreviewParams toPreviewParams(Uri object) {
        // The player title is the display name while the file name is the version key; no
        // thumbnail is passed.
        return new PreviewParams.Builder().setTitle(request.getFileName())
                .setUri(object)
                .setThumbnailUri(null)
                .setFileName(request.getFileVersionKey())
                .build();
    }

}
