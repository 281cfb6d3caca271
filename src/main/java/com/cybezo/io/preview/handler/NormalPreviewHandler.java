/*
 * Loads a preview file for one request, choosing between a saved offline copy, a preview already
 * in the cache directory, or a fresh download. requestStoragePermission picks the path. A saved
 * offline copy or a trusted cached file goes straight to decryptFile. A missing cached file goes
 * to interceptStorage: it waits for a Representation from rxPreview, stores its category,
 * downloads through rxOffline into the cache directory, then decrypts the result. When the cached
 * file exists and the network is up, the server's representation category is compared with the
 * stored one, and a mismatch deletes the file and downloads again. Both decrypt paths end in
 * handleResponse with the decrypted path, or in a log request plus handleError. cancel uses the
 * shared volatile fields stopped and downloadUrl to stop a download that is under way.
 */
package com.cybezo.io.preview.handler;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zenverel.core.CoreData;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.PreviewLogApi;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.CybezoApplication;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.encryption.EncryptException;
import com.cybezo.io.encryption.EncryptionBullet;
import com.cybezo.io.encryption.RxEncryption;
import com.cybezo.io.offline.OfflineUtils;
import com.cybezo.io.offline.exception.OfflineException;
import com.cybezo.io.offline.rx.RxOffline;
import com.cybezo.io.offline.rx.TaskState;
import com.cybezo.io.preview.EncryptOutputStream;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.coredata.EncryptRepretationService;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.RepresentationInfo;
import com.cybezo.model.preview.Representation;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.garvonix.aop.annotation.Safe;
import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.stream.IDownloadStream;
import com.bravilia.transfermanager.download.task.IDownloadTask;
import com.bravilia.transfermanager.id.UrlPathIdGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The type argument is the decrypted local file path that handleResponse receives and that
 * toPreviewParams turns into a file URI.
 */
public class NormalPreviewHandler extends PreviewHandler<String> {

    /**
     * Set by cancel and read inside interceptStorage's first filter, so a Representation that
     * arrives after cancelling does not start a download; volatile because the two sides can run
     * on different threads.
     */
    volatile boolean stopped = false;

    /**
     * Built from the DownloadManager given to the constructor; it runs the download in
     * interceptStorage and is paused by cancel.
     */
    RxOffline rxOffline;
    /**
     * Written from the kind-3 bullet before the stopped check. cancel reads a non-empty value as a
     * sign that the download step was reached.
     */
    volatile String downloadUrl;
    /**
     * Set together with offlineItem only when the preview is served from a saved offline copy.
     */
    private boolean useOfflineCache = false;
    private NewOfflineItem offlineItem;
    /**
     * Incremented just before each representation-info request, passed to that request as a
     * parameter and printed in the debug logs.
     */
    private int requestCount = 0;

    /**
     * rxPreview is only built here; it is observed later, in interceptStorage, and only when a
     * download is needed.
     */
    public NormalPreviewHandler(LoadPreviewRequest request, DownloadManager downloadManager) {
        super(request);
        rxOffline = new RxOffline(downloadManager);
        rxPreview = PreviewUtils.buildPreview(
                request.getFileItem(),
                request.getKind(),
                request.getReviewId(),
                request.getFileVersion());
    }

    /**
     * Entry point of a load; the work runs after start(). When noAskPermissionDenied is true, the
     * superclass request is skipped once and the flag is cleared, so the next call asks again.
     */
    @Override
    public void requestStoragePermission() {
        if (!noAskPermissionDenied)
            super.requestStoragePermission();
        else noAskPermissionDenied = false;

        Log.d("RxFilePreview", "RxFilePreview:1=" + requestCount);

        start();

        FileItem fileItem = request.getFileItem();

        // An offline copy counts only if a record exists for the item id, its save path is
        // non-empty and the file is really on disk. It is decrypted with the record's own
        // file_version_key, and the method returns without touching the cache directory.
        if (request.isCareOffline()) {
            NewOfflineItem newOfflineItem = NewOfflineItemService.instance().queryByFileId(fileItem.getItemId());
            boolean offlineSaved = newOfflineItem != null
                    && !TextUtils.isEmpty(newOfflineItem.fileSaveIn)
                    && SystemHelper.fileExists(newOfflineItem.fileSaveIn);
            //离线文件存在时解密后开启预览
            if (offlineSaved) {
                this.useOfflineCache = true;
                this.offlineItem = newOfflineItem;
                // 使用离线缓存
                decryptFile(newOfflineItem.fileSaveIn, newOfflineItem.file_version_key);
                return;
            }
        }

        // The same directory and cache-file name that interceptStorage downloads into, so a file
        // finished by an earlier download is found here.
        Log.d("RxFilePreview", "RxFilePreview:2=" + requestCount);
        //预览文件的路径
        String path = String.format("%s/%s", PreviewUtils.PREVIEW_CACHE_DIR, OfflineUtils.getCacheFileName(fileItem, request.getKind()));

        //如果文件不存在则重新下载
        if (!SystemHelper.fileExists(path)) {
            //进入离线过程
            interceptStorage();
            return;
        }
        Log.d("RxFilePreview", "RxFilePreview:3=" + requestCount);

        // Only an existing cached file reaches this point. The server check decides whether it is
        // still current; with no network it is used as is.
        if (SystemHelper.isNetworkAvailable(CybezoApplication.getInstance())) {
            //有网络时先校验服务器的转换结果
            requestCount++;

            Log.d("RxFilePreview", "RxFilePreview:4=" + requestCount);
            // The file version id is sent as -1 when the request has no version, and the review id
            // as -1 unless it is positive. The file id fills two of the parameters.
            NetEngine.request(FileFolderApi.getRepresentationInfo(request.getFileId(), (request.getFileVersion()) == null ? -1L : request.getFileVersion().id, request.getFileId(), request.getReviewId() > 0 ? request.getReviewId() : -1L, requestCount, request.getKind().name()))
                    .observe()
                    .map(new Function<Representation, Boolean>() {
                        @Override
                        public Boolean apply(Representation representation) throws Exception {
                            //解析转换结果
                            handleRepresentation(representation);

                            //对比本地记录的category值和服务器返回的category，不一致则重新下载
                            RepresentationInfo info = getRepresentationInfo(fileItem);
                            // The cache is kept only when a local record exists and its category
                            // equals the non-null category from the server. Example: stored "A",
                            // server "A" gives true; stored "A", server "B", or no stored record,
                            // deletes the file and gives false, which leads to a new download.
                            if (info != null && representation.category != null && representation.category.equals(info.category)) {
                                return true;
                            } else {
                                //不一致则删除本地缓存，重新下载
                                SystemHelper.deleteFile(path);
                                return false;
                            }
                        }
                    })
                    .onErrorReturn(new Function<Throwable, Boolean>() {
                        @Override
                        public Boolean apply(Throwable throwable) throws Exception {
                            // Any failure of the request or of the comparison becomes true, so the
                            // existing cached file is still decrypted instead of the load failing.
                            return true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // Runs on the main thread: true decrypts the kept file, false starts
                            // the download path.
                            if (aBoolean) {
                                startDecryptFile(path, fileItem.getFile_version_key());
                            } else {
                                interceptStorage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A CompositeException wrapping exactly one exception is unwrapped so
                            // handleError gets the original cause; otherwise the error is passed
                            // on as it is.
                            if (e instanceof CompositeException) {
                                CompositeException error = (CompositeException) e;
                                if (error.getExceptions().size() == 1) {
                                    handleError((Exception) error.getExceptions().get(0));
                                } else {
                                    handleError(((Exception) e));
                                }
                            } else {
                                handleError(((Exception) e));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            //无网络时直接解密后开启预览
            startDecryptFile(path, fileItem.getFile_version_key());
        }
    }

    /**
     * Reads the stored category record keyed by the file item's file_version_key; a null result
     * counts as a mismatch in the category check.
     */
    @Safe
    private RepresentationInfo getRepresentationInfo(FileItem item) {
        return CoreData.getInstance().getDao(RepresentationInfo.class).queryByKey(item.getFile_version_key());
    }

    /**
     * replace overwrites any earlier record for the same version key, so only the latest
     * downloaded category is kept.
     */
    @Safe
    private void saveRepresentation(FileItem item, String category) {
        CoreData.getInstance().getDao(RepresentationInfo.class).replace(new RepresentationInfo(item.getFile_version_key(), category));
    }

    /**
     * Download pipeline: Representation bullet, then the download, then completion, then
     * decryption, then the result. Each stage's filter or flatMap passes only the one event the
     * next stage needs.
     */
    @SuppressLint("CheckResult")
    final void interceptStorage() {
        FileItem item = request.getFileItem();
        //准备下载
        rxPreview.observe()
                .filter(new Predicate<PreviewBullet>() {
                    @Override
                    public boolean test(PreviewBullet data) throws Exception {
                        // Only bullets of kind 3, whose payload is cast to Representation, can
                        // pass. Every other kind is dropped, so no download starts without one.
                        switch (data.getKind()) {
                            case 3:
                                //下载地址
                                Representation representation = ((Representation) data.getPayload());
                                // Recorded before the stopped check, so cancel still sees the URL
                                // even if it is the reason this bullet is dropped.
                                downloadUrl = representation.download_url;
                                //已取消则不下载
                                if (stopped) {
                                    return false;
                                }

                                // Stored before the download starts. This is the category that a
                                // later load compares with the server's answer.
                                saveRepresentation(item, representation.category);
                                //开始下载
                                return true;
                            default:
                                return false;
                        }
                    }
                })
                //准备下载
                .flatMap(new Function<PreviewBullet, ObservableSource<TaskState>>() {
                    @Override
                    public ObservableSource<TaskState> apply(PreviewBullet data) throws Exception {
                        Representation representation = (Representation) data.getPayload();
                        // Gives the superclass the same Representation the download is built from,
                        // before the download begins.
                        handleRepresentation(representation);
                        // Target directory and file name match the path checked in
                        // requestStoragePermission and decrypted below. The task id is built from
                        // both the URL and that full path.
                        return rxOffline.offline(representation.download_url, PreviewUtils.PREVIEW_CACHE_DIR,
                                OfflineUtils.getCacheFileName(item, request.getKind()),
                                new DownloadConfig.Builder().withIdGenerator(new UrlPathIdGenerator(representation.download_url, PreviewUtils.joinPath(PreviewUtils.PREVIEW_CACHE_DIR, OfflineUtils.getCacheFileName(item, request.getKind())))).withStreamFactory(new IDownloadStream.Factory() {
                            @NotNull
                            @Override
                            public IDownloadStream createStream(@NotNull IDownloadTask task) {
                                // Every task the manager creates writes through an
                                // EncryptOutputStream built from the request's file version key,
                                // so the bytes land on disk in that form and the decryption step
                                // below reads them back with the item's key.
                                return new EncryptOutputStream(request.getFileVersionKey(), task);
                            }
                        }).build());
                    }
                })
                //下载完成后开始预览
                .filter(new Predicate<TaskState>() {
                    @Override
                    public boolean test(TaskState data) throws Exception {
                        // Only state 3 passes to decryption; state 2 and any other state is
                        // dropped here, so the decrypt step runs once per completion event.
                        switch (data.getState()) {
                            case 2:
                                final long percent = (data.getCurrentSize() * 70L) / data.getTotalSize();
                                break;
                            case 3:
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }
                })
                //解密下载完成的文件
                .flatMap(new Function<TaskState, ObservableSource<EncryptionBullet>>() {
                    @Override
                    public ObservableSource<EncryptionBullet> apply(TaskState data) throws Exception {
                        // Decrypts the file at the same joined path the download wrote to, using
                        // the file item's file_version_key.
                        return new RxEncryption().decryptFile(PreviewUtils.joinPath(PreviewUtils.PREVIEW_CACHE_DIR, OfflineUtils.getCacheFileName(item, request.getKind())), item.getFile_version_key());
                    }
                })
                .subscribe(new Observer<EncryptionBullet>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(EncryptionBullet encryptionBullet) {
                        // Progress below 100 is an intermediate event and produces no result; 100
                        // or more marks the decryption as finished.
                        if (encryptionBullet.getProgress() < 100) {
                            int progress = (int) (encryptionBullet.getProgress() * 10 / encryptionBullet.getTotal());
                        } else {
                            // The log call uses fetchSync, so it runs on the io scheduler. Its
                            // failure is only printed and does not affect the preview.
                            Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> upstream) throws Exception {
                                    try {
                                        // Elapsed time is measured from the request's timestamp;
                                        // for example, a request stamped 2500 ms ago logs 2500.
                                        NetEngine.request(PreviewLogApi.INSTANCE.createGeneratedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp())).fetchSync();
                                        upstream.onNext(true);
                                    } catch (Exception e) {
                                        upstream.onError(e);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });

                            // Called right away, without waiting for the log request, with the
                            // path of the decrypted file.
                            handleResponse(encryptionBullet.getFilePath());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are sorted into three logs. Offline or encryption failures log a
                        // preview failure; a NetworkException of type not_support logs an
                        // unsupported file with organisation, suffix, size and kind; anything else
                        // logs a transform failure with the message. handleError follows in every
                        // case.
                        if (e instanceof OfflineException || e instanceof EncryptException) {
                            Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> upstream) throws Exception {
                                    try {
                                        NetEngine.request(PreviewLogApi.INSTANCE.createPreviewFailedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp())).fetchSync();
                                        upstream.onNext(true);
                                    } catch (Exception e) {
                                        upstream.onError(e);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                        } else if (e instanceof NetworkException && NetworkException.NetExcep.not_support.equals(((NetworkException) e).getExceptionType())) {
                            Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> upstream) throws Exception {
                                    // Stays 0 when the current user has no enterprise.
                                    long organizationId = 0;
                                    if (AppDataCache.getUserInfo().getEnterprise() != null) {
                                        organizationId = AppDataCache.getUserInfo().getEnterprise().getId();
                                    }
                                    String fileSuffix = CybezoFileCache.getFileSuffix(request.getFileName());
                                    try {
                                        NetEngine.request(PreviewLogApi.INSTANCE.createNotSupportedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp(), organizationId, fileSuffix, request.getFileItem().size, request.getKind().name())).fetchSync();
                                        upstream.onNext(true);
                                    } catch (Exception e) {
                                        upstream.onError(e);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> upstream) throws Exception {
                                    try {
                                        // The outer error's message is sent; the lambda's own
                                        // catch variable is named error so it does not shadow e.
                                        NetEngine.request(PreviewLogApi.INSTANCE.createTransformFailedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp(), e.getMessage())).fetchSync();
                                        upstream.onNext(true);
                                    } catch (Exception error) {
                                        upstream.onError(error);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        // Runs right after the log is scheduled, on the thread that delivered the
                        // error, whatever the outcome of the log.
                        handleError(((Exception) e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shared by the offline-copy path and the cached-file path. Completion and error handling
     * mirror the subscriber in interceptStorage. No scheduler is set here, so the callbacks run on
     * whatever thread RxEncryption emits on.
     */
    private void decryptFile(String offlineFilePath, final String fileKey) {
        RxEncryption rxEncryption = new RxEncryption();
        rxEncryption.decryptFile(offlineFilePath, fileKey)
                .subscribe(new Observer<EncryptionBullet>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(EncryptionBullet encryptionBullet) {
                        // As in the download path, only a progress value of 100 or more counts as
                        // completion.
                        if (encryptionBullet.getProgress() < 100) {
                            int progress = (int) (encryptionBullet.getProgress() * 10 / encryptionBullet.getTotal());
                        } else {
                            Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> upstream) throws Exception {
                                    try {
                                        NetEngine.request(PreviewLogApi.INSTANCE.createGeneratedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp())).fetchSync();
                                        upstream.onNext(true);
                                    } catch (Exception e) {
                                        upstream.onError(e);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                            // Passes the decrypted file's path on; the generated-log request is
                            // only scheduled before this, never awaited.
                            handleResponse(encryptionBullet.getFilePath());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same three-way classification as in interceptStorage, choosing between
                        // the preview-failed, not-supported and transform-failed logs.
                        if (e instanceof OfflineException || e instanceof EncryptException) {
                            Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> upstream) throws Exception {
                                    try {
                                        NetEngine.request(PreviewLogApi.INSTANCE.createPreviewFailedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp())).fetchSync();
                                        upstream.onNext(true);
                                    } catch (Exception e) {
                                        upstream.onError(e);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                        } else if (e instanceof NetworkException && NetworkException.NetExcep.not_support.equals(((NetworkException) e).getExceptionType())) {
                            Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> upstream) throws Exception {
                                    // Defaults to 0 when the user has no enterprise, as in the
                                    // download path.
                                    long organizationId = 0;
                                    if (AppDataCache.getUserInfo().getEnterprise() != null) {
                                        organizationId = AppDataCache.getUserInfo().getEnterprise().getId();
                                    }
                                    String fileSuffix = CybezoFileCache.getFileSuffix(request.getFileName());
                                    try {
                                        NetEngine.request(PreviewLogApi.INSTANCE.createNotSupportedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp(), organizationId, fileSuffix, request.getFileItem().size, request.getKind().name())).fetchSync();
                                        upstream.onNext(true);
                                    } catch (Exception e) {
                                        upstream.onError(e);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> upstream) throws Exception {
                                    try {
                                        NetEngine.request(PreviewLogApi.INSTANCE.createTransformFailedLog(request.getFileId(), System.currentTimeMillis() - request.getTimestamp(), e.getMessage())).fetchSync();
                                        upstream.onNext(true);
                                    } catch (Exception error) {
                                        upstream.onError(error);
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<Boolean>() {
                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        // Always reached after the log is scheduled, so the preview reports
                        // failure even when logging itself fails.
                        handleError(((Exception) e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Thin wrapper; both branches of the cached-file path call it with the cached path and the
     * item's file_version_key.
     */
    private void startDecryptFile(String filePath, String fileKey) {
        decryptFile(filePath, fileKey);
    }

    /**
     * The superclass cancel runs first, then stopped blocks any later download start. Cleanup runs
     * only if a download URL was already recorded.
     */
    @Override
    public void cancel() {
        super.cancel();
        stopped = true;
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Deleting the stored category means a later load with network sees no record, treats
            // the cached file as a mismatch and downloads again, instead of trusting a file that
            // may be incomplete.
            removeRepresentation();
            // Pauses rxOffline's download rather than deleting the file already written.
            rxOffline.pause();
        }

    }

    @Safe
    private void removeRepresentation() {
        // Deletes by the request's file version key, while saveRepresentation and
        // getRepresentationInfo key by the file item's file_version_key.
        CoreData.getInstance().getDao(RepresentationInfo.class).deleteByKey(request.getFileVersionKey());
    }

    /**
     * The decrypted local file; the page that shows it looks up the PDF password itself
     * (BasePreviewLoadFragment.getDecryptPassword).
     */
    @Override
    public PreviewParams toPreviewParams(String path) {
        // Only the file name and a file URI built from the decrypted path are set on the params.
        PreviewParams params = new PreviewParams.Builder()
                .setFileName(request.getFileName())
                .setUri(Uri.fromFile(new File(path)))
                .build();

        return params;
    }
}
