/*
 * Downloads the APK named in an UpdateResponse and reports progress, success or failure under one
 * notification id. onStartCommand shows a progress notification and starts a thread that gives the
 * URL to RxOffline over the DownloadManager. Task states arrive on an io scheduler and become
 * handler messages, which update the notification from the handler's thread. A finished file
 * counts as a success only if its MD5 matches new_md5. Either outcome replaces the notification
 * with a clickable one and then asks AppStateManager to kill this service's process.
 */
package com.cybezo.update;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.cybezo.R;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.offline.CybezoOfflineConnection;
import com.cybezo.io.offline.rx.RxOffline;
import com.cybezo.io.offline.rx.TaskState;
import com.cybezo.model.UpdateResponse;
import com.cybezo.router.RouterActivity;
import com.cybezo.service.push.NotificationSender;
import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;
import com.bravilia.transfermanager.download.stream.DefaultDownloadStream;
import com.bravilia.transfermanager.download.stream.IDownloadStream;
import com.bravilia.transfermanager.download.task.IDownloadTask;
import com.bravilia.transfermanager.id.UrlIdGenerator;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Executors;

public class UpdateService extends Service {
    public static final String TAG = "UpdateService";
    /**
     * Set from the start intent; the download thread, the observer and the handler all read it.
     */
    UpdateResponse updateResponse;
    /**
     * Title for the finished notifications, the app name plus "-2.3.1.apk" for version 2.3.1; the
     * file on disk is named by UpdateManager.getApkPath instead.
     */
    String apkFileName = null;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Shared by the progress, success and failure notifications, so each replaces the one before.
     */
    private static final int NOTIFICATION_ID = 100000;
    private static final int MSG_DOWNLOAD_SUCCESS = 1001;
    private static final int MSG_DOWNLOAD_FAILED = 1002;
    private static final int MSG_PROGRESS = 1003;
    private static final int PENDING_INTENT_REQUEST_CODE = 100;

    /**
     * Downloads run one at a time on a single-thread executor, with no cache handler and a
     * DefaultDownloadStream per task.
     */
    private DownloadManager downloadManager = new DownloadManager.Builder()
            .connectionFactory(new CybezoOfflineConnection.Factory())
            .executor(Executors.newSingleThreadExecutor())
            .cacheHandler(new NoCacheHandler())
            .streamFactory(new IDownloadStream.Factory() {
                @NotNull
                @Override
                public IDownloadStream createStream(@NotNull IDownloadTask task) {
                    return new DefaultDownloadStream(task);
                }
            }).build();

    /**
     * When apk_url is null, no notification or download starts. START_NOT_STICKY tells the system
     * not to recreate the service after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateResponse = (UpdateResponse) intent.getSerializableExtra("updateResponse");
        apkFileName = getText(R.string.app_name) + "-" + updateResponse.new_version + ".apk";
        if (updateResponse.apk_url != null) {
            Intent i = new Intent();
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

            // Clears an earlier success or failure notice before the progress notice reuses the
            // id.
            NotificationSender.cancelNotification(UpdateService.this, NOTIFICATION_ID);
            notificationBuilder = new NotificationCompat.Builder(this, "channel.app")
                    .setLargeIcon(icon)
                    .setContentTitle(String.format(getString(R.string.update_going), getText(R.string.app_name)))
                    .setContentText(getString(R.string.update_download_progress, 0)).setProgress(100, 0, false)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND).setOnlyAlertOnce(true).setAutoCancel(false).setContentIntent(pi);

            NotificationSender.showNotification(this, NOTIFICATION_ID, null, "channel.app", notificationBuilder);
            new Thread(new updateRunnable()).start();
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs downloadApk off the main thread. An exception sends message code 1, which matches no
     * MSG_ constant and so reaches the default branch that kills the process.
     */
    private class updateRunnable implements Runnable {
        public void run() {
            try {
                downloadApk(UpdateService.this.updateResponse.apk_url);
                Thread.sleep(100);
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1));
            }
        }
    }

    /**
     * Created with the service on the main thread, so every case below changes notifications
     * there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_SUCCESS:
                    // Tapping the success notice opens RouterActivity with the response under
                    // "apk_update"; FLAG_UPDATE_CURRENT replaces the extras of an existing
                    // PendingIntent with request code 100.
                    Intent i = new Intent(UpdateService.this, RouterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("apk_update", updateResponse);
                    PendingIntent pi = PendingIntent.getActivity(UpdateService.this, PENDING_INTENT_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

                    NotificationSender.cancelNotification(UpdateService.this, NOTIFICATION_ID);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(UpdateService.this, "channel.message").setDefaults(NotificationCompat
                            .DEFAULT_SOUND).setLargeIcon(icon).setChannelId
                            ("channel.message").setContentIntent(pi)
                            .setContentTitle(apkFileName).setContentText(getString(R.string.update_download_success_click_install))
                            .setOnlyAlertOnce(false).setAutoCancel(true);
                    NotificationSender.showNotification(UpdateService.this, NOTIFICATION_ID, null, "channel.message", mBuilder);
                    // Ends the process once the result notice is shown.
                    AppStateManager.killProcess(getApplicationContext(), TAG);
                    break;
                case MSG_DOWNLOAD_FAILED:
                    // Deletes the partial or mismatched file. A tap on the failure notice sends a
                    // broadcast to UpdateFaultNotificationClickReceiver carrying the same
                    // response.
                    SystemHelper.deleteFile(UpdateManager.getApkPath(UpdateService.this, updateResponse));
                    Intent intent = new Intent(UpdateService.this, UpdateFaultNotificationClickReceiver.class);
                    intent.putExtra("updateResponse", updateResponse);
                    PendingIntent contentIntent = PendingIntent.getBroadcast(UpdateService.this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationSender.cancelNotification(UpdateService.this, NOTIFICATION_ID);
                    NotificationCompat.Builder mBuilderError = new NotificationCompat.Builder(UpdateService.this, "channel.message").setContentTitle(apkFileName)
                            .setChannelId("channel.message")
                            .setContentText(getString(R.string.update_download_failed)).setContentIntent(contentIntent).setOnlyAlertOnce(false).setAutoCancel(true);
                    NotificationSender.showNotification(UpdateService.this, NOTIFICATION_ID, null, "channel.message", mBuilderError);
                    AppStateManager.killProcess(getApplicationContext(), TAG);
                    break;
                case MSG_PROGRESS:
                    // The progress notice is ongoing and alerts only once, so repeated updates
                    // refresh it silently.
                    int progress = (Integer) msg.obj;
                    notificationBuilder.setContentTitle(getString(R.string.update_going, getText(R.string.app_name)))
                            .setContentText(getString(R.string.update_download_progress, progress) + "%")
                            .setProgress(100, (Integer) msg.obj, false)
                            .setAutoCancel(false)
                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                            .setOnlyAlertOnce(true).setOngoing(true);
                    NotificationSender.showNotification(UpdateService.this, NOTIFICATION_ID, null, "channel.app", notificationBuilder);
                    break;

                default:
                    AppStateManager.killProcess(getApplicationContext(), TAG);
                    break;

            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Last percent sent to the handler; it starts at 0 for each service instance.
     */
    int lastProgress;

    /**
     * Splits getApkPath into directory and file name with SystemHelper, so the file lands where
     * the MD5 check and the failure branch look for it; UrlIdGenerator keys the task by its URL.
     */
    @SuppressLint("WorldReadableFiles")
    public void downloadApk(String downloadUrl) {
        String apkDirPath = SystemHelper.getParentPath(UpdateManager.getApkPath(this, updateResponse));
        String apkFileName = SystemHelper.getFileName(UpdateManager.getApkPath(this, updateResponse));
        new RxOffline(downloadManager).offline(downloadUrl, apkDirPath, apkFileName, new DownloadConfig.Builder().withIdGenerator(new UrlIdGenerator(downloadUrl)).build())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleTaskState((TaskState) o);
                    }

                    public void handleTaskState(TaskState state) {
                        switch (state.getState()) {
                            //下载中
                            case 2:
                                // Multiplies as long before dividing, so large byte counts do not
                                // overflow int: 52,428,800 of 104,857,600 bytes gives 50.
                                int progress = (int) (state.getCurrentSize() * 100L / state.getTotalSize());
                                // Sends only when progress has grown by at least 2 points: from
                                // 10, a value of 11 is skipped and 12 is sent.
                                if (progress - lastProgress > 1) {
                                    handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, progress));
                                    lastProgress = progress;
                                }
                                break;
                            //下载完成
                            case 3:
                                // Compares the file on disk with new_md5; a mismatch takes the
                                // failure path.
                                if (SystemHelper.checkFileMd5(UpdateManager.getApkPath(UpdateService.this, updateResponse), updateResponse != null ? updateResponse.new_md5
                                        : null)) {
                                    handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
                                } else {
                                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any stream error takes the failure path, which deletes the file.
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
