/*
 * Downloads a FileItem passed in the launching intent and hands the finished file to another app
 * using the intent's action. On each resume it registers a connectivity receiver and, 100 ms
 * later, runs checkAndStartDownload. That method reuses an earlier download record or a cached
 * copy if the file is on disk and opens it at once. Otherwise it checks network, free storage and
 * traffic settings, then shows the progress dialog and starts FileDownloadManager. The download
 * callbacks update the progress bar, save a Record on success, or show an error. Dialogs are found
 * by fixed tags, and the keepOnDismiss and downloaded fields are shared between the listeners and
 * finish().
 */
package com.cybezo.file.preview.exportfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cybezo.base.dialog.ProgressHolder;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.base.IDialogContentHolder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.common.logger.Logger;
import com.cybezo.decoder.utils.FileTypeCheck;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.NetworkException;
import com.garvonix.aop.annotation.MainThread;
import com.garvonix.aop.annotation.Safe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * 下载
 * <p/>
 * 【基本流程】
 * --> 获取所需信息
 * --> 检查是否已下载过，如果有，直接打开
 * --> 如果无，检查可用空间以及网络类型
 * --> 开始下载，更新进度条
 * --> 处理结果
 * <p/>
 * 【特殊处理】1、屏幕切换
 * 2、网络断开
 * 3、下载完成后的重复弹窗
 */
public class FileDownloadActivity extends BaseActivity {
    /**
     * Filled from the "ItemInfo" extra in checkAndStartDownload and null until then; retryTask
     * treats a null value as a reason to finish.
     */
    FileItem fileItem = null;
    /**
     * Overwritten by the "actions" extra on every check, so it can become null; openFile falls
     * back to ACTION_VIEW when it is empty.
     */
    private String action = Intent.ACTION_VIEW;
    String downloadUrl;
    /**
     * Returned to the caller by finish() as the "result" extra; it is set to true only in
     * onSuccess, after the file was found at the expected path and opened.
     */
    boolean downloaded;
    /**
     * Set by continueListener so that the next dismissal of a buildAlertDialog dialog does not
     * finish the activity; the dismiss listener clears it after that one use.
     */
    private boolean keepOnDismiss;
    private ExtersionHistoryProcessor historyProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated with saved state, finish is requested, but the rest of
        // onCreate still runs, so historyProcessor is never left null.
        if (savedInstanceState != null) finish();
        historyProcessor = new ExtersionHistoryProcessor(this);
    }


    /**
     * 断网下载
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores every broadcast except connectivity changes.
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                return;
            boolean noConnect = false;
            try {
                // If reading the extra throws, noConnect stays false and the event is dropped.
                noConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppDebug.debug("dltrace", "--FileDownloadActivity--broadcastReceiver--isBreak：" + noConnect);
            if (noConnect) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
                NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
                // A retry is scheduled only when both Wi-Fi and mobile NetworkInfo exist and
                // neither is CONNECTED. If either info is null, as on a device without that radio,
                // no branch schedules anything.
                if ((wifiState != null) && (mobileState != null) && (NetworkInfo.State.CONNECTED != wifiState) && (NetworkInfo.State.CONNECTED == mobileState)) {
                    // 移动网络仍可用，无需处理
                } else if ((wifiState != null) && (mobileState != null) && (NetworkInfo.State.CONNECTED != wifiState) && (NetworkInfo.State.CONNECTED != mobileState)) {
                    // retryTask runs 500 ms later and re-checks that the activity is still active
                    // before acting.
                    postDelayed2(retryTask, 500);
                } else if ((wifiState != null) && (NetworkInfo.State.CONNECTED == wifiState)) {
                    // Wifi 网络可用，无需处理
                }
            }
        }
    };

    /**
     * 处理断网下载问题
     */
    Runnable retryTask = new Runnable() {
        public void run() {
            if (!isActive() || isFinishing()) return;
            if (fileItem == null) {
                finishOnUiThread();
                return;
            }
            // Only an unfinished download is cancelled and reported; if the download already
            // ended, the lost connection is ignored.
            if (FileDownloadManager.getInstance().isDownloading(fileItem, downloadUrl)) {
                FileDownloadManager.getInstance().cancelDownload(fileItem, downloadUrl);
                dismissAllDialogs();
                // Reuses the "no_enough_rom-tips" tag, which dismissAllDialogs knows, so this
                // alert can be closed with the others.
                buildAlertDialog(getString(R.string.tips), getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, getString(R.string
                        .no_network_available_to_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishOnUiThread();
                        dialog.dismiss();
                    }
                }).show(getSupportFragmentManager(), "no_enough_rom-tips");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onPause; the two calls must stay paired, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerReceiver(networkReceiver, intentFilter);

        // The check runs on every resume. If a download is still running at that time,
        // checkAndStartDownload re-attaches the progress dialog instead of starting again.
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                if (!isActive() || isFinishing()) return;
                checkAndStartDownload();
            }
        }, 100);
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    //点击下载的检查项：下载记录，网络，存储空间，网络类型
    final void checkAndStartDownload() {
        // The extras are read again on every call, so downloadUrl and action always match the
        // current intent.
        Serializable item = getIntent().getSerializableExtra("ItemInfo");
        downloadUrl = getIntent().getStringExtra("download_url");
        action = getIntent().getStringExtra("actions");
        // A missing extra, or one that is not a FileItem, ends the activity without a result.
        if (item == null || !(item instanceof FileItem)) {
            finish();
            return;
        }
        fileItem = (FileItem) item;
        // When the manager still has this item and URL in progress, showDownloadDialog(true)
        // restores the dialog and calls download without the 200 ms delay.
        if (FileDownloadManager.getInstance().isDownloading(fileItem, downloadUrl)) {
            //显示下载弹窗
            showDownloadDialog(true);
            return;
        }
        boolean needDownload = true;
        String fileSavePath = "";
        // A record counts only if its saved file still exists under getSavePath(save_name); a
        // stale record is deleted so the file is downloaded again.
        Record record = FileDownloadManager.getInstance().getRecord(fileItem, downloadUrl);
        if (record != null) {
            File saveFile = new File(FileDownloadManager.getSavePath(record.save_name));
            if (saveFile.exists()) {
                needDownload = false;
                fileSavePath = record.save_name;
            } else {
                //如果下载记录存在，但下载文件不存在，删除下载记录
                FileDownloadManager.getInstance().deleteRecord(fileItem, downloadUrl);
            }
        }
        //检查缓存中是否已有下载文件
        if (needDownload) {
            // The cache key joins the id and the version key with an underscore, for example id 42
            // and version key "v3" give "42_v3". A new version of the same file therefore misses
            // the cache.
            String saveName = CybezoFileCache.getCybezoDownloadNameByKey(fileItem.id + "_" + fileItem.getFile_version_key());
            // A null or empty name means the cache has no copy of this version.
            if (saveName != null && !saveName.equals("")) {
                String savePath = FileDownloadManager.getSavePath(saveName);
                File saveFile = new File(savePath);
                if (saveFile.exists()) {
                    needDownload = false;
                    fileSavePath = saveName;
                }
            }
        }

        if (needDownload) {
            //网络检测
            if (!SystemHelper.isNetworkAvailable(this)) {
                dismissAllDialogs();
                buildAlertDialog(getString(R.string.tips), getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, getString(R.string
                        .no_network_available_to_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishOnUiThread();
                    }
                }).show(getSupportFragmentManager(), "no_enough_rom-tips");
                return;
            }
            long download_size = 0;
            // A size of 0 always passes the storage check and never triggers the 10 MB warning
            // below.
            download_size = fileItem.size == 0 ? 0 : fileItem.size;
            //存储空间检测
            if (download_size > SystemHelper.getAvailableStorageSize()) {
                dismissAllDialogs();
                buildAlertDialog(getString(R.string.tips), getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, getString(R.string
                        .no_more_frees_pace_to_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishOnUiThread();
                    }
                }).show(getSupportFragmentManager(), "no_enough_rom-tips");
                return;
            }
            // The first warning depends on SystemHelper's check against the Wi-Fi-only setting.
            // Its "continue" button goes through continueListener, and "cancel" finishes the
            // activity.
            if (SystemHelper.needMobileTrafficWarning(this, download_size, SettingProvider.isWifiDownloadOnly())) {
                dismissAllDialogs();
                buildAlertDialog(getString(R.string.tips), getString(R.string.still_continue), getString(R.string.cancel), DialogBuilder
                        .ALERT_TYPE.INFO, getString(R.string.download_only_wifi), continueListener).show(getSupportFragmentManager(),
                        "offline_wifi-tips1");
            } else if (!SystemHelper.isWifiConnected(this) && download_size > 10 * 1024 * 1024) {
                // The second warning applies when Wi-Fi is not connected and the size is over 10 *
                // 1024 * 1024 = 10,485,760 bytes. For example, a 12 MB file on mobile data shows
                // it, and a 5 MB file skips straight to the download.
                dismissAllDialogs();
                buildAlertDialog(getString(R.string.tips), getString(R.string.still_continue), getString(R.string.cancel), DialogBuilder
                        .ALERT_TYPE.INFO, getString(R.string.tips_download_network_cost_mobile_traffic), continueListener).show
                        (getSupportFragmentManager(), "offline_wifi-tips2");
            } else {
                // With no warning needed, the listener is called directly with a null dialog.
                // keepOnDismiss therefore stays untouched, and the progress dialog opens after 200
                // ms.
                continueListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        } else {
            // fileSavePath holds only the save name here; getSavePath turns it into the full path.
            openFile(FileDownloadManager.getSavePath(fileSavePath));
        }
    }

    /**
     * The positive button starts the download dialog, and any other button finishes the activity.
     */
    private DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showDownloadDialog(false);
            } else {
                finishOnUiThread();
            }
            if (dialog != null) {
                // keepOnDismiss must be set before dismiss(), because dismissing fires the
                // buildAlertDialog dismiss listener, which would otherwise finish the activity
                // right after "continue" was pressed.
                keepOnDismiss = which == DialogInterface.BUTTON_POSITIVE;
                dialog.dismiss();
            }
        }
    };

    /**
     * The content view of the "download_dialog" dialog. It is taken again from an existing dialog
     * so that progress reaches the dialog the user actually sees.
     */
    ProgressHolder progressHolder;

    /**
     * instance true runs the download call at once; false posts it 200 ms later on a Handler.
     */
    private void showDownloadDialog(boolean instance) {
        final String downloadPath = CybezoFileCache.getCybezoDownloadPath();
        final String fileName = FileDownloadManager.resolveFileName(fileItem.name, fileItem.id);
        // onSuccess checks this composed path, the download directory plus the resolved name, and
        // not the path that the manager passes back.
        final String filePath = String.format("%s/%s", downloadPath, fileName);
        // An existing dialog found by tag is reused, for example after resuming during a download,
        // so that only one progress dialog is shown.
        BaseDialog baseDialog = DialogBuilder.find(getSupportFragmentManager(), "download_dialog");

        if (baseDialog == null) {
            baseDialog = DialogBuilder.builder()
                    .negativeText(getString(R.string.cancel))
                    .title(getString(R.string.downloadto))// 设置对话框标题
                    .message(downloadPath) // 设置主文本框
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .content(progressHolder = new ProgressHolder(getContext()))
                    .build();
            baseDialog.show(getSupportFragmentManager(), "download_dialog");
        } else {
            IDialogContentHolder holder = baseDialog.getContent();
            if (holder != null && (holder instanceof ProgressHolder)) {
                progressHolder = (ProgressHolder) holder;
            }
        }
        // The listener is set in both branches. The dialog only has a negative button, and
        // pressing it cancels the download for this item and URL, then finishes the activity.
        baseDialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消下载
                FileDownloadManager.getInstance().cancelDownload(fileItem, downloadUrl);
                finishOnUiThread();
                dialog.dismiss();
            }
        });
        Runnable task = new Runnable() {
            @Override
            public void run() {
                //开始下载
                FileDownloadManager.getInstance().download(fileItem, fileName, downloadUrl, new FileDownloadManager.CallBack() {
                    @Override
                    public void onProgress(final long total, final long progress) {
                        // Progress is posted to the UI thread before the holder is touched.
                        FileDownloadActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressHolder != null) {
                                    progressHolder.setProgress(progress, total);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String path) {
                        final File file = new File(filePath);
                        // Only when the file exists at filePath is a Record saved and the file
                        // opened; otherwise the callback does nothing.
                        if (file.exists()) {
                            // checkAndStartDownload later finds this record through getRecord and
                            // rebuilds the file's location from save_name with getSavePath.
                            final Record record = new Record();
                            record.id = fileItem.id;
                            record.file_version_key = fileItem.getFile_version_key();

                            record.name = fileItem.name;
                            record.save_name = file.getName();
                            record.modify_time = file.lastModified();
                            record.url = downloadUrl;
                            FileDownloadManager.getInstance().saveRecord(record);

                            openFile(filePath);
                            downloaded = true;
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // showDownloadError returns early if the activity is already inactive or
                        // finishing.
                        showDownloadError(e);
                        downloaded = false;
                    }

                    @Override
                    public void onCancel() {
                        finishOnUiThread();
                        downloaded = false;
                    }
                });
            }
        };
        if (instance) {
            task.run();
        } else {
            // The Handler is bound to the calling thread's looper; this path is reached from
            // continueListener.
            Handler handler = new Handler();
            handler.postDelayed(task, 200);
        }

    }

    @Override
    public String getPageName() {
        return FileDownloadActivity.class.getSimpleName();
    }

    /**
     * Back presses are ignored, so the only ways out are the dialog buttons and the finish paths.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        // Every finish path returns RESULT_OK, so callers must read the "result" extra to tell a
        // completed download from a cancelled or failed one.
        Intent intent = new Intent();
        intent.putExtra("result", downloaded);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * openFile's failure (its @Safe callBack): the downloaded file could not be handed to another
     * app.
     */
    public void shareFailure(Throwable t) {
        // The stack trace is logged, the user sees a "cannot open" toast, and the activity
        // finishes.
        Logger.printStackTrace(t);
        MessageToast.showResText(this, R.string.can_not_open_tips);
        finishOnUiThread();
    }

    /**
     * Can be called from download callbacks on any thread. Dialogs are closed before finish, and
     * overridePendingTransition(0, 0) removes the exit animation.
     */
    final void finishOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAllDialogs();
                finish();
                FileDownloadActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    private void finishActivity() {
        finish();
    }

    private void showDownloadError(Exception e) {
        if (!isActive() || isFinishing()) {
            return;
        }
        final StringBuilder errBuilder = new StringBuilder();
        // The message is chosen in this order: the server's special-file-format rejection; a
        // FileNotFoundException whose message contains "(file name too long)", in any case; and
        // otherwise a generic retry message.
        if (e != null && (e instanceof NetworkException) && NetworkException.NetExcep.special_file_format_download_not_allowed.equals(((NetworkException) e)
                .getExceptionType())) {
            errBuilder.append(getString(R.string.exception_special_file_format_download_not_allowed));
        } else if (e instanceof FileNotFoundException
                && e.getMessage() != null
                && e.getMessage().toLowerCase().contains("(file name too long)")) {
            errBuilder.append(getString(R.string.name_too_long_rename_and_try));
        } else {
            errBuilder.append(getString(R.string.download_fail_and_retry));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAllDialogs();
                buildAlertDialog(getString(R.string.tips), getString(R.string.ok), null, DialogBuilder.ALERT_TYPE.ERROR, errBuilder.toString(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Even the dismiss branch usually ends the activity, because the
                                // dismiss listener finishes it unless keepOnDismiss is set.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    finishOnUiThread();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }).show(getSupportFragmentManager(), "downloadFailed-tips");
            }
        });
    }

    /**
     * Passing null as navagiveText leaves the dialog with only a positive button. Any dismissal
     * finishes the activity unless keepOnDismiss is set, and the flag is cleared after it has been
     * used once.
     */
    final BaseDialog buildAlertDialog(String title, String positiveText, String navagiveText, DialogBuilder.ALERT_TYPE
            type, String msg, DialogInterface.OnClickListener listener) {
        return DialogBuilder.builder()
                .title(title)
                .positiveText(positiveText)
                .negativeText(navagiveText)
                .alertType(type)
                .clickListener(listener)
                .content(new DialogContent.TextTips(this).text(msg))
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (keepOnDismiss) {
                            keepOnDismiss = false;
                            return;
                        }
                        finishOnUiThread();
                    }
                })
                .build();
    }

    /**
     * Does nothing when the activity is inactive or finishing, which is why openFile calls it
     * before its own guard.
     */
    final void dismissAllDialogs() {
        if (!isActive() || isFinishing()) return;
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "offline_wifi-tips1");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "offline_wifi-tips2");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "download_dialog");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "no_enough_rom-tips");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "downloadFailed-tips");
        DialogBuilder.dismissDialog(getSupportFragmentManager(), "download_dialog");

    }

    @Safe(callBack = "shareFailure")
    @MainThread
    private void openFile(final String path) {
        dismissAllDialogs();
        if (!isActive() || isFinishing()) return;
        if (TextUtils.isEmpty(action)) {
            action = Intent.ACTION_VIEW;
        }
        // The item's location is recorded before the intent is built, including when the file type
        // later turns out to be unknown.
        historyProcessor.saveLocationOf(fileItem);
        // ACTION_SEND uses FileTypeCheck.getMimeType, and every other action uses
        // getSystemMimeType; an empty result is handled separately for each case below.
        String mineType = TextUtils.equals(Intent.ACTION_SEND, action) ? FileTypeCheck.getMimeType(path) : FileTypeCheck.getSystemMimeType(path);
        File file = new File(path);
        Intent intent = new Intent(action);
        Uri uriTemp;
        // From Android Q on, the file is shared as a content URI through FileProvider, with the
        // package name plus ".fileProvider" as authority. The read grant lets the receiving app
        // open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uriTemp = FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", file);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriTemp = Uri.fromFile(file);
            } else {
                uriTemp = Uri.fromFile(file);
            }
        }
        Logger.log((Object) mineType);
        // NEW_TASK is added after setFlags, so the Q branch's setFlags call does not clear it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (TextUtils.equals(Intent.ACTION_SEND, action)) {
            if (!TextUtils.isEmpty(mineType)) {
                intent.setDataAndType(uriTemp, mineType);
            } else {
                intent.setDataAndType(uriTemp, "*/*");
            }
            // Share targets read the file from EXTRA_STREAM, so the URI is also placed there
            // besides the intent data.
            intent.putExtra(Intent.EXTRA_STREAM, uriTemp);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        } else {
            // A view action with no known MIME type shows a toast and finishes without launching
            // anything.
            if (TextUtils.isEmpty(mineType)) {
                MessageToast.showResText(this, R.string.can_not_open_tips);
                finishOnUiThread();
                return;
            }
            intent.setDataAndType(uriTemp, mineType);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        // If no app handles the intent, startActivity throws ActivityNotFoundException; if it
        // succeeds, the activity finishes at once.
        startActivity(intent);
        finishOnUiThread();
    }

}
