/*
 * Reports named advertising events to a fixed server endpoint in the background. uploadEventAsync
 * wraps the work in a ReportRunnable and queues it on a lazily created executor backed by a
 * one-thread pool. When the task runs, it checks configuration and the network, builds the form
 * body with buildEventUrl and POSTs it, with up to three attempts. Which device fields appear in
 * the body depends on the ControlFlag returned by ReportSettings.
 */
package com.qihoo.sdk.report.advert;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.ReportRunnable;
import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.Md5Utils;
import com.qihoo.sdk.report.common.OaidHelper;
import com.qihoo.sdk.report.common.PrefUtils;
import com.qihoo.sdk.report.common.ReportSettings;
import com.qihoo.sdk.report.config.ControlFlag;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 广告事件上报
 */
public final class AdvEventManager {

    /**
     * Shared by all calls; it is volatile so the double-checked creation in getExecutor publishes
     * a fully built executor.
     */
    private static volatile ExecutorService executorService;

    /**
     * 单线程执行上报任务
     */
    private static ExecutorService getExecutor(Context context) {
        if (executorService == null) {
            synchronized (AdvLock.class) {
                if (executorService == null) {
                    // With zero core threads, at most one thread and an unbounded queue, queued
                    // tasks run one at a time, and the idle worker can exit because the keep-alive
                    // is zero.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                    // The factory is initialised with the context before it wraps the pool, and
                    // the wrapped executor, not the raw pool, is what gets stored.
                    com.qihoo.sdk.report.executor.ExecutorFactory.init(context);
                    executorService = com.qihoo.sdk.report.executor.ExecutorFactory.wrap(executor);
                }
            }
        }
        return executorService;
    }

    /**
     * 拼接广告事件上报参数
     */
    public static String buildEventUrl(Context context, String event) {

        // Fetched on each call; its flags decide which device fields are added below.
        ControlFlag controlFlag = ReportSettings.getControlFlag(context);

        // Produces an ampersand-joined key=value string such as
        // appkey=K&oaid=O&androidid=A&os=0&..., which uploadEventAsync sends as the POST body.
        // Values are appended as returned, so a null value appears as the text null.
        StringBuilder str = new StringBuilder();
        str.append("appkey=" + CommonUtils.getAppKey(context));// 项目的appkey
        str.append("&oaid=" + OaidHelper.getOaid());// oaid
        str.append("&androidid=" + CommonUtils.getAndroidId());// androidid
        //IMEI
        String imei = CommonUtils.getImei(context);
        // The IMEI is included only when it is available, and then only as its MD5 hash.
        if (!TextUtils.isEmpty(imei)) {
            str.append("&imei_md5=" + Md5Utils.md5(imei));// 加密后的imei
        }
        str.append("&os=0"); // 客户端类型：0-Android
        str.append("&vc=2.17.1_dd3fbd2b");

        if (controlFlag.isEnabled(0)) {
            // 控制是否上传设备型号
            String model = Build.MODEL;
            // Values longer than 20 characters are dropped entirely rather than shortened.
            if (model.length() <= 20) {
                str.append("&model=" + model); // 设备型号
            }
        }
        // 是否上传厂商名称
        if (controlFlag.isEnabled(5)) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.length() <= 20) {
                str.append("&mf=" + manufacturer);
            }
        }
        // 是否上传品牌名称
        if (controlFlag.isEnabled(4)) {
            String manufacturer = Build.BRAND;
            if (manufacturer.length() <= 20) {
                str.append("&br=" + manufacturer);
            }
        }
        str.append("&ch=" + CommonUtils.getChannel(context));// 渠道
        str.append("&osVersion=" + CommonUtils.getOsVersion());// Android版本号
        str.append("&pkg=" + context.getPackageName());
        // If no uid is stored, the null default makes the field read u=null.
        String qihooUid = PrefUtils.getString(context, "uid", null);
        str.append("&u=" + qihooUid);
        str.append("&event_name=" + event);

        // The token is read from AdvToken's static field at build time, so each attempt uses its
        // value at that moment.
        str.append("&dc_token=" + AdvToken.dcToken);

        return str.toString();
    }

    public static void uploadEventAsync(final Context context, final String event) {
        ReportRunnable eventRunnable = new ReportRunnable(false) {
            @Override
            public final void runTask() {
                // These guards run on the executor thread when the task starts, not when it is
                // queued, so a setting that changes in between still decides the outcome.
                if (QHConfig.isManualMode(context)) {
                    return;
                }
                //判断安全模式是否打开
                if (QHConfig.isSafeModel(context)) {
                    return;
                }
                //判断广告激活事件是否打开
                if (!QHConfig.isAdverActiveEnable()) {
                    com.qihoo.sdk.report.common.CommonUtils.log("AdvEventManager", "");
                    return;
                }
                //判断网络环境
                if (!com.qihoo.sdk.report.common.CommonUtils.isNetworkAvailable(context)) {
                    com.qihoo.sdk.report.common.CommonUtils.log("AdvEventManager", "network is not availale");
                    return;
                }
                //最多尝试上报3次
                for (int i = 0; i < 3; i++) {
                    try {
                        String url = buildEventUrl(context, event);
                        HttpURLConnection con = null;
                        boolean isSuccess = false;
                        try {
                            con = com.qihoo.sdk.report.common.CommonUtils.openConnection(com.qihoo.sdk.report.common.ReportSettings.advEventUrl, "POST", url, "UTF-8");
                            int response = con.getResponseCode();
                            // Any status other than 200 counts as a failure and is thrown, so the
                            // outer catch handles the delay and the next attempt.
                            if (response == 200) {
                                isSuccess = true;
                            } else {
                                throw new Exception("upload failed");
                            }
                        } catch (Throwable e) {
                            com.qihoo.sdk.report.common.CommonUtils.logError("AdvEventManager", "readFromPath", e);
                            throw new Exception(e);
                        } finally {
                            // The response body is read before disconnecting on both success and
                            // failure, and disconnect still runs if reading throws.
                            if (con != null) {
                                try {
                                    com.qihoo.sdk.report.common.CommonUtils.readStream(con.getInputStream());
                                } finally {
                                    con.disconnect();
                                }
                            }
                        }
                        if (isSuccess) {
                            com.qihoo.sdk.report.common.CommonUtils.log("AdvEventManager", "upload adver event " + event + " succcess");
                            break;
                        }
                    } catch (Throwable e) {
                        com.qihoo.sdk.report.common.CommonUtils.logError("AdvEventManager", "onEvent", e);
                        try {
                            if (i == 0) {
                                Thread.sleep(1000);
                                com.qihoo.sdk.report.common.CommonUtils.log("AdvEventManager", "sleep: 1000毫秒");
                            } else if (i == 1) {
                                Thread.sleep(3000);
                                com.qihoo.sdk.report.common.CommonUtils.log("AdvEventManager", "sleep: 3000毫秒");
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                }
            }
        };
        // Returns immediately; the upload itself happens later on the executor.
        getExecutor(context).execute(eventRunnable);
    }

}
