/*
 * Gets voice comment audio in ogg form, either from the local voice comment cache or by
 * downloading it through one shared DownloadManager. The singleton is created on first use and
 * builds that manager once. Downloads go through the offline connection factory, run one after
 * another on a single-thread executor, skip the manager's own cache and get their streams from
 * DownloadStreamFactory. Each download method first looks for the file in the cache directory and
 * reports it at once if found. Otherwise it subscribes to an RxOffline task and reports success
 * when the ready state arrives, or failure on error. No observeOn is applied, so download
 * callbacks are not moved to the main thread.
 */
package com.cybezo.file.fileload;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.offline.CybezoOfflineConnection;
import com.cybezo.io.offline.rx.RxOffline;
import com.cybezo.io.offline.rx.TaskState;
import com.cybezo.model.Comment;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.net.NetworkException;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;
import com.bravilia.transfermanager.id.UrlIdGenerator;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class VoiceFileLoadManager {
    /**
     * Receives the outcome of a download request. isDownload is false when the file was already
     * cached and true when it was just fetched.
     */
    public interface OnVoiceFileLoadListener {
        void onVoiceFileLoaded(Comment comment, String voiceFilePath, boolean isDownload);
        void onVoiceFileLoadFailed(NetworkException e);
    }

    private static VoiceFileLoadManager instance;

    private DownloadManager downloadManager;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * request shares one DownloadManager and its single-thread executor.
     */
    public static VoiceFileLoadManager getInstance() {
        if (instance == null) {
            instance = new VoiceFileLoadManager();
        }
        return instance;
    }

    /**
     * Because the executor has a single thread, a second download waits until the first one
     * finishes.
     */
    private VoiceFileLoadManager() {
        DownloadManager.Builder builder = new DownloadManager.Builder()
                .connectionFactory(new CybezoOfflineConnection.Factory())
                .executor(Executors.newSingleThreadExecutor())
                .cacheHandler(new NoCacheHandler())
                .streamFactory(new DownloadStreamFactory(this));
        downloadManager = builder.build();
    }

    /**
     * The target path is the voice comment directory joined with a file name derived from the
     * comment's ogg storage path. For example, directory /v and name x.ogg give /v/x.ogg, which is
     * both the cache lookup and the download destination.
     */
    public void downloadVoiceComment(final Comment comment, final OnVoiceFileLoadListener listener) {
        final String dir = CybezoFileCache.getVoiceCommentDir();
        String fileName = CybezoFileCache.getVoiceFileName(comment.voice_storage_path_ogg);
        final String downloadPath = String.format("%s/%s", dir, fileName);
        if (SystemHelper.fileExists(downloadPath)) {
            // On a cache hit the listener is called synchronously on the caller's thread, before
            // the file's modified time is refreshed.
            listener.onVoiceFileLoaded(comment, downloadPath, false);
            CybezoFileCache.updateModified(downloadPath);
        } else {
            RxOffline rxOffline = new RxOffline(downloadManager);
            // Asks the version 1 API for this comment's voice in ogg format.
            String downloadValue = ServiceConfig.getVersionedApiUrl(1)+"/comment/voice_download/"+comment.id+"?voice_format=ogg";
            // The download id is generated from this same URL, so it is tied to the comment id and
            // format.
            DownloadConfig config = new DownloadConfig.Builder().withIdGenerator(new UrlIdGenerator(downloadValue)).build();
            // Writes into dir under fileName, which is the same downloadPath later reported to the
            // listener.
            rxOffline.offline(downloadValue, dir, fileName, config)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleState((TaskState) o);
                        }

                        // Every state other than 3 is ignored, so the listener hears of success
                        // only when that state is emitted.
                        public void handleState(TaskState state) {
                            // state 3: the file is ready
                            if (state.getState() == 3) {
                                listener.onVoiceFileLoaded(comment, downloadPath, true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only the message is carried over; the original throwable's type and
                            // stack trace are not passed to the listener.
                            listener.onVoiceFileLoadFailed(new NetworkException(e.getMessage()));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
    /**
     * Follows the same flow and uses the same cache directory and file name rule as
     * downloadVoiceComment, but requests the review comment voice endpoint instead.
     */
    public void downloadReviewVoiceComment(final Comment comment, final OnVoiceFileLoadListener listener) {
        final String dir = CybezoFileCache.getVoiceCommentDir();
        String fileName = CybezoFileCache.getVoiceFileName(comment.voice_storage_path_ogg);
        final String downloadPath = String.format("%s/%s", dir, fileName);
        if (SystemHelper.fileExists(downloadPath)) {
            listener.onVoiceFileLoaded(comment, downloadPath, false);
            CybezoFileCache.updateModified(downloadPath);
        } else {
            RxOffline rxOffline = new RxOffline(downloadManager);
            String downloadValue = ServiceConfig.getVersionedApiUrl(1)+"/review_comment/voice_download/"+comment.id+"?voice_format=ogg";
            DownloadConfig config = new DownloadConfig.Builder().withIdGenerator(new UrlIdGenerator(downloadValue)).build();
            rxOffline.offline(downloadValue, dir, fileName, config)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleState((TaskState) o);
                        }

                        public void handleState(TaskState state) {
                            // state 3: the file is ready
                            if (state.getState() == 3) {
                                listener.onVoiceFileLoaded(comment, downloadPath, true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            listener.onVoiceFileLoadFailed(new NetworkException(e.getMessage()));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
