/*
 * Checks the server for a newer app version and registers the device's push token. The results
 * become dialogs, a background download or a forced logout. requestUpdate adds a listener to a
 * shared list and runs one UpdateProcesser task. That task's onResult gives a status (0 for a
 * newer version, 1 otherwise) to a snapshot of every listener in the list, and each listener
 * removes itself on its first callback. Listener callbacks pass UI work to the handler by message
 * code. A RegistClientID thread waits for a push token, registers it, and then shows the
 * version-too-low dialog or goes on to checkUpdate.
 */
package com.cybezo.update;

import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.DeviceApi;
import com.cybezo.api.SsoApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Describe：检查新版本更新，注册pushClientId
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    /**
     * Created lazily by getInstance; the first caller's application context is kept for as long as
     * the process lives.
     */
    private static UpdateManager instance;

    /**
     * Application context set once in getInstance, so the singleton holds no activity; every
     * dialog string is read through it.
     */
    Context context;

    /**
     * Message codes: 0 shows the new-version dialog, 1 starts UpdateService, and 2 shows the
     * new-version dialog with cancelable false. Each message's obj must be an UpdateResponse. It
     * is built with no Looper argument, so it posts to the thread that created the singleton.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //有新版本
                    CybezoRedirector.openNewVersionDialog(context, (UpdateResponse) msg.obj);
                    break;
                case 1:
                    //后台下载新版本
                    startUpdateService(context, (UpdateResponse) msg.obj);
                    break;
                case 2:
                    //版本过低
                    CybezoRedirector.openNewVersionDialogCancelable(context, (UpdateResponse) msg.obj, false);
                    break;
            }
        }
    };

    /**
     * Callbacks waiting for the next version-check result; every access synchronizes on the list
     * itself.
     */
    private ArrayList<CybezoUpdateListener> listeners = new ArrayList<CybezoUpdateListener>();

    /**
     * A listener that is already present is skipped, so two requests with the same listener, such
     * as defaultListener, still give one callback per result.
     */
    private void addListener(CybezoUpdateListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener) == false)
                listeners.add(listener);
        }
    }

    private void removeListener(CybezoUpdateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private UpdateManager() {
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * This single task object is executed again for every requestUpdate call.
     */
    private UpdateProcesser processer = new UpdateProcesser();

    private class UpdateProcesser extends BaseProcessable {

        /**
         * Reads this package's first signing certificate, MD5-hashes it and converts the hash with
         * SystemHelper.toColonHex. It then sends version code, version name, that hash and the
         * fixed tag "nbox" to DeviceApi.checkVersion. Any exception returns false instead of a
         * response, and onResult turns that into status 1.
         */
        @Override
        protected Object process(ProcessParam param) {

            String packageName = context.getPackageName();
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                String signature = null;
                // When the package reports no signatures, signature is sent as null.
                if (packageInfo.signatures != null) {
                    Signature sig = packageInfo.signatures[0];
                    MessageDigest digester = MessageDigest.getInstance("MD5");
                    digester.update(sig.toByteArray());
                    signature = SystemHelper.toColonHex(digester.digest());
                }

                return NetEngine.request(
                        DeviceApi.checkVersion(packageInfo.versionCode, packageInfo.versionName, signature, "nbox")).fetchSync();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Status is 0 only when the object is an UpdateResponse whose update field equals "Yes"
         * ignoring case; for example "yes" gives 0 and "No" gives 1. The false returned on failure
         * also gives 1 with response null, so listeners must not read response unless status is 0.
         */
        @Override
        protected void onResult(ProcessParam param, Object object) {

            UpdateResponse response = object instanceof UpdateResponse ? (UpdateResponse) object : null;

            int status;
            if (response == null || (!"Yes".equalsIgnoreCase(response.update)))
                status = 1;
            else
                status = 0;

            //监听器会在回调中移除自己，所以遍历副本
            ArrayList<CybezoUpdateListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<CybezoUpdateListener>(listeners);
            }
            for (CybezoUpdateListener listener : copy) {
                listener.onUpdateResult(status, response);
            }
        }
    }


    private InvalidVersionLoginOutTask invalidVersionTask;

    /**
     * Logs out after a version is rejected: process calls SsoApi.logout, ignores any failure, and
     * clears the stored session. onResult then requests a version check. Whatever status that
     * check returns, it opens the login page with the stored exception and dismisses the
     * update-confirm dialog.
     */
    class InvalidVersionLoginOutTask extends BaseProcessable {
        BaseActivity activity;
        NetworkException exception;

        public InvalidVersionLoginOutTask(BaseActivity activity, NetworkException exception) {
            this.exception = exception;
            this.activity = activity;
        }

        /**
         * exception stays null here and is passed as null to openLoginPageWithError.
         */
        public InvalidVersionLoginOutTask(BaseActivity activity) {
            this.activity = activity;
            this.exception = null;
        }

        @Override
        protected Object process(ProcessParam param) {
            try {
                NetEngine.request(SsoApi.logout()).fetchSync();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the logout request throws, so the local session is cleared either
            // way.
            NetworkManager.clearSession(activity);

            return true;
        }

        @Override
        protected void onResult(ProcessParam param, Object object) {

            // process always returns true, so this guard stops only when the activity is missing
            // or finishing.
            if (activity == null || activity.isFinishing() || object == null)
                return;

            CybezoUpdateListener listener = new CybezoUpdateListener() {
                @Override
                public void onUpdateResult(int statusCode, UpdateResponse response) {
                    removeListener(this);
                    CybezoRedirector.openLoginPageWithError(activity, exception);
                    DialogBuilder.dismissDialog(
                            activity.getSupportFragmentManager(), TAG_UPDATE_CONFIRM);
                }
            };

            // The check is started from the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestUpdate(listener);

                }
            });

        }
    }


    private static final String TAG_UPDATE_CONFIRM = "update_confirm";

    /**
     * Shows a non-cancelable dialog tagged update_confirm. Its button starts a fresh version
     * check; status 0 posts message 2, so the new-version dialog appears with cancelable false,
     * and status 1 is only logged.
     */
    public void showVersionTooLowDialog(BaseActivity activity) {
        DialogBuilder.builder().
                title(context.getString(R.string.version_too_low))
                .positiveText(context.getString(R.string.update))
                .cancelable(false)
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CybezoUpdateListener listener = new CybezoUpdateListener() {
                            @Override
                            public void onUpdateResult(int statusCode, UpdateResponse response) {
                                removeListener(this);

                                if (statusCode == 1) {
                                    AppDebug.debug(TAG, " =================================>>>>>> 程序异常，最新版本API不支持");

                                } else
                                    handler.sendMessage(handler.obtainMessage(2, response));

                            }
                        };

                        if (context != null) {
                            requestUpdate(listener);
                        }

                    }
                }).content(new DialogContent.TextTips(activity).text(context.getString(R.string.update_api_version_to_low))).build()
                .show(activity.getSupportFragmentManager(), TAG_UPDATE_CONFIRM);
    }

    /**
     * Executes the stored logout task if there is one, then clears the reference so that task runs
     * once.
     */
    public void cancelInvalidVersionTask() {
        if (invalidVersionTask != null) {
            TaskBuilder.getInstance().execute(invalidVersionTask);
            invalidVersionTask = null;
        }
    }


    /**
     * Does nothing without a network. When the status is 0, it posts message 0 for the new-version
     * dialog unless SettingProvider marks new_version as ignored or a dialog tagged update_confirm
     * is already showing; otherwise the result is dropped.
     */
    public void checkUpdate(final BaseActivity activity) {
        AppDebug.debug(TAG, " ====================>>>> 检查友盟版本更新");
        if (SystemHelper.isNetworkAvailable(context)) {
            CybezoUpdateListener listener = new CybezoUpdateListener() {
                @Override
                public void onUpdateResult(int statusCode, UpdateResponse response) {
                    AppDebug.debug(TAG, " ===========================>>>>>>>>>>>>>>>>>> statusCode " + statusCode);
                    removeListener(this);

                    if (statusCode == 0) {
                        if (!SettingProvider.isIgnored(response.new_version)) {

                            if (!DialogBuilder.isDialogShown(activity.getSupportFragmentManager(), TAG_UPDATE_CONFIRM))
                                handler.sendMessage(handler.obtainMessage(0, response));
                        }
                    }
                }
            };
            requestUpdate(listener);
        }
    }

    /**
     * Uses defaultListener, which starts the background download on status 0 with no dialog.
     */
    public void checkUpdateSilently() {
        requestUpdate(null);
    }

    /**
     * Every listener added before the task's result arrives receives that same result.
     */
    public void requestUpdate(CybezoUpdateListener listener) {
        if (null != listener)
            addListener(listener);
        else
            addListener(defaultListener);
        TaskBuilder.getInstance().execute(processer);
    }

    /**
     * Removes itself after its first result and posts message 1 only for status 0.
     */
    private CybezoUpdateListener defaultListener = new CybezoUpdateListener() {
        @Override
        public void onUpdateResult(int statusCode, UpdateResponse response) {
            removeListener(this);
            if (0 == statusCode) {
                handler.sendMessage(handler.obtainMessage(1, response));
            }

        }
    };

    /**
     * Starts the download service with the response as an extra, but skips it when AppStateManager
     * reports a process running under UpdateService.TAG.
     */
    public static void startUpdateService(Context context, UpdateResponse updateResponse) {
        if (!AppStateManager.isProcessRunning(context, UpdateService.TAG)) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("updateResponse", updateResponse);
            context.startService(intent);
        }
    }


    /**
     * The single registration thread; a new one is made only when none exists or the last one has
     * ended.
     */
    private RegistClientID registClientTask;

    public void registerDeviceToken(BaseActivity activity) {

        AppDebug.debug(TAG, " ================================>>>>>>>>>>>>>>> registerDeviceToken ");

        // An alive thread is kept as it is, so a call made while it runs does not change its
        // activity or mode.
        if (registClientTask == null || !registClientTask.isAlive())
            registClientTask = new RegistClientID(activity);

        if (!registClientTask.isAlive())
            registClientTask.start();
    }

    /**
     * 检查是否需要进行强制升级
     */
    public void checkNeedForceUpdate(BaseActivity activity, final UpdateManager.CheckForceUpdateListener listener) {

        AppDebug.debug(TAG, " ================================>>>>>>>>>>>>>>> checkNeedForceUpdate ");

        // Same reuse rule: if a plain registration thread is still alive, this listener is never
        // attached and forceCheck stays false.
        if (registClientTask == null || !registClientTask.isAlive())
            registClientTask = new RegistClientID(activity, true, listener);

        if (!registClientTask.isAlive())
            registClientTask.start();
    }

    private class RegistClientID extends Thread {

        private BaseActivity activity;

        /**
         * When true, the thread only reports an unavailable version: it calls the listener with
         * false but never with true, and skips checkUpdate.
         */
        private boolean forceCheck;
        private CheckForceUpdateListener listener;

        RegistClientID(BaseActivity activity, boolean forceCheck, CheckForceUpdateListener listener) {

            this.activity = activity;
            this.forceCheck = forceCheck;
            this.listener = listener;
        }

        RegistClientID(BaseActivity activity) {

            this.activity = activity;
            this.forceCheck = false;
            this.listener = null;
        }

        @Override
        public void run() {

            try {

                // Polls once a second until a push token is stored. Catching InterruptedException
                // clears the interrupt flag, so the wait goes on after an interrupt during sleep.
                while (TextUtils.isEmpty(SettingProvider.getPushToken()) && !isInterrupted()) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                DataTypes.RegisterDeviceBundle response = null;

                int num = 0;
                // Up to 20 attempts, one second apart, stopping on success, on interruption or
                // when the activity finishes.
                while (activity != null && !activity.isFinishing() && !isInterrupted() && (response == null || !response.success) && num < 20) {

                    try {
                        response = NetEngine.request(UserApi.registerDevice(SettingProvider.getPushToken(), SystemHelper.getBaseVersionName((Context) activity))).fetchSync();

                    } catch (Exception e) {
                        AppDebug.debug(TAG, " ====================>>>> 注册DEVICETOKEN信息失败" + isInterrupted());
                        // Setting the interrupt flag makes the sleep below throw at once and break
                        // the loop after any failed request. Authentication failure goes to
                        // activity.handleException; need_to_open_two_step_verification shows the
                        // dialog with isForced true, and force_to_open_two_step_verification shows
                        // it with false.
                        interrupt();
                        NetworkException.NetExcep excep = ExpectedExceptionHandler.getExceptionType(e);

                        if (excep == NetworkException.NetExcep.authentication_failed) {
                            interrupt();
                            if (activity != null && !activity.isFinishing())
                                activity.handleException(e);
                        } else if (NetworkException.NetExcep.need_to_open_two_step_verification.equals(excep)) {
                            interrupt();
                            postShowDialog(activity, true);
                        } else if (NetworkException.NetExcep.force_to_open_two_step_verification.equals(excep)) {
                            interrupt();
                            postShowDialog(activity, false);
                        }
                    }

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    num++;
                }

                // The caught InterruptedException cleared the flag, so a failed request reaches
                // this point with response null and returns here.
                if (response == null || !response.success || activity == null || activity.isFinishing() || isInterrupted()) {
                    AppDebug.debug(TAG, " ====================>>>> 注册DEVICETOKEN信息失败");
                    return;
                }

                AppDebug.debug(TAG, " ====================>>>> 注册DEVICETOKEN信息成功");

                /**
                 * 判断版本是否可用
                 */
                if (!response.is_available) {

                    // Unavailable version: the listener gets false, and the too-low dialog is
                    // shown on the UI thread, whatever the value of forceCheck.
                    if (listener != null)
                        listener.onResult(false);

                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVersionTooLowDialog(activity);
                            }
                        });
                    return;
                }

                // checkUpdate runs on this background thread; its listener reaches the UI through
                // the handler.
                if (listener != null && !forceCheck)
                    listener.onResult(true);

                //判断app是否需要升级
                if (!forceCheck)
                    checkUpdate(activity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Called on the registration thread, not the UI thread.
     */
    public interface CheckForceUpdateListener {
        public void onResult(boolean success);
    }


    /**
     * isForced picks the title and detail strings, and the dialog's button opens two-step
     * verification with !isForced.
     */
    private void postShowDialog(final BaseActivity activity, final boolean isForced) {
        if (activity == null || activity.isFinishing())
            return;
        handler.post(new Runnable() {

            @Override
            public void run() {

                DialogBuilder.builder()
                        .title(context.getString(isForced ? R.string.dialog_two_step_verification_force : R.string.dialog_two_step_verification_need))
                        .positiveText(context.getString(R.string.dialog_ok)).cancelable(false)
                        .clickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CybezoRedirector.openTwoStepVerify(activity, !isForced);
                            }
                        }).content(new DialogContent.TextTips(activity).text(context.getString(isForced ? R.string.dialog_two_step_verification_force_details : R.string.dialog_two_step_verification_need_details)))
                        .build()
                        .show(activity.getSupportFragmentManager(), "two_step_verification");
            }
        });
    }

    /**
     * Builds the path as the external files dir, then update/, then new_version with dots turned
     * into underscores plus ".apk". For "2.3.1" this ends in update/2_3_1.apk. UpdateService
     * downloads to this path and deletes the file on failure.
     */
    public static String getApkPath(Context context, UpdateResponse response) {
        final String fileName = "update";
        String apkFileName = response.new_version.replace(".", "_");
        File targetFile = new File(context.getExternalFilesDir(null), fileName + File.separator + apkFileName + ".apk");
        return targetFile.getAbsolutePath();
    }
}
