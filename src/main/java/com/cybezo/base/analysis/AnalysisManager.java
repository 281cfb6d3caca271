/*
 * Wraps the Qihoo statistics SDKs: one-time SDK setup, activity lifecycle tracking, and mapping of
 * app events to CustomsEvent ids. Every track method first checks isTrackingEnabled, so nothing is
 * reported until user info is cached, and then only for users whose isProfession is false. The
 * helper methods classify files, departments or menu titles and pass a specific EventType to
 * trackEvent, which sends the event id through QHStatAgent.
 */
package com.cybezo.base.analysis;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cybezo.base.R;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.listfilter.FilterList;
import com.cybezo.ext.listfilter.IObjectFilter;
import com.cybezo.ext.log.Witness;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.department.Department;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.storage.StorageProvider;
import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.ld.sdk.LDConfig;
import com.qihoo360.ld.sdk.LDSdk;

import java.util.ArrayList;

public class AnalysisManager {
    /**
     * Key passed to both LDConfig and QHConfig in initAnalytics.
     */
    private static String appKey = "YOUR_QIHOO_APP_KEY";

    /**
     * 开启Android native异常采集
     */
    public static void openCrashCollection() {
        QHConfig.openAutoCollectNativeCrash();
    }

    /**
     * Setup is skipped while the app_config flag is_frist_login is true, which is also its value
     * when unset, so the SDKs start only once that flag is stored as false. An exception during
     * setup is printed and swallowed, and setup stops at the failing call.
     */
    public static void initAnalytics(Context context) {
        if (TextUtils.equals("HYBRID_CUSTOM", "HYBRID")) {
            appKey = "YOUR_QIHOO_HYBRID_APP_KEY";
        }
        if (StorageProvider.get("app_config").getBoolean("is_frist_login", true)){ //没有同意隐私协议所以不开启LDSDK
            Logger.log((Object) "没有同意隐私协议所以不开启LDSDK");
            return;
        }
        try {

            LDSdk.init(context, new LDConfig().setAppkey(appKey).disableMsaSdk().enableLog());
            QHConfig.setAppkey(context, appKey);
            QHConfig.openAutoCollectNativeCrash();
            QHConfig.addPermissionControl(Manifest.permission.READ_PHONE_STATE, false);
            QHDevice.addPermissionControl(Manifest.permission.READ_PHONE_STATE, false);

            QHStatAgent.init(context);
            QHStatAgent.survivalFeedback(context);
            QHStatAgent.openActivityDurationTrack(context, false);
            QHStatAgent.setChannel(context, "nbox");
            QHStatAgent.onError(context);
            Logger.log((Object) "开启LDSDK成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs regardless of the app_config flag and of isTrackingEnabled.
     */
    public static void initWitness(Context context) {
        Witness.start(context);
    }

    /**
     * 与Activity生命周期保持一致，在Activity.onResume()处调用
     */
    public static void trackResume(Activity activity) {
        if (!isTrackingEnabled())
            return;
        QHStatAgent.onResume(activity);
    }

    /**
     * 与Activity生命周期保持一致，在Activity.onPause()处调用
     */
    public static void trackPause(Activity activity) {
        if (!isTrackingEnabled())
            return;
        QHStatAgent.onPause(activity);
    }

    /**
     * 埋点上传操作
     */
    public static void trackEvent(Context context, EventType eventType, String... args){
        if (!isTrackingEnabled())
            return;
        QHStatAgent.onEvent(context, CustomsEvent.of(eventType).eventId);
    }

    /**
     * 埋点上传Little (+)
     */
    public static void trackLittlePlusAction(Context context, String text) {
        if (!isTrackingEnabled())
            return;

        if (text.equals(context.getString(R.string.create_folder))) {
            // 新建文件夹
            trackEvent(context, EventType.LittlePlus_create_newfolder);
        } else if (text.equals(context.getString(R.string.photo))) {
            //相片
            trackEvent(context, EventType.LittlePlus_upload_photo);
        } else if (text.equals(context.getString(R.string.take_photo))) {
            //拍摄照片
            trackEvent(context, EventType.LittlePlus_take_photo);
        } else if (text.equals(context.getString(R.string.yiqixie_doc))) {
            //一起写文档
            trackEvent(context, EventType.LittlePlus_create_yiqixie_doc);
        } else if (text.equals(context.getString(R.string.yiqixie_excel))) {
            //一起写电子表格
            trackEvent(context, EventType.LittlePlus_create_yiqixie_xls);
        } else if (text.equals(context.getString(R.string.uploadfile))) {
            //上传文件
            trackEvent(context, EventType.LittlePlus_upload_other_file);
        } else if (text.equals(context.getString(R.string.scan))) {
            //文档扫描
            trackEvent(context, EventType.LittlePlus_document_scan);
        }
    }

    /**
     * 统计文件上传列表
     */
    public static void trackUploadFiles(final Context context, ArrayList<UploadFileBeen> uploadFiles) {
        if (!isTrackingEnabled())
            return;
        // FilterList serves here only to visit each upload; the callback reports the file and
        // returns true for every item.
        FilterList.filter(uploadFiles, new IObjectFilter<UploadFileBeen>() {
            @Override
            public boolean filter(UploadFileBeen uploadFileBeen) {
                return filterUpload(uploadFileBeen);
            }

            public boolean filterUpload(UploadFileBeen uploadFileBeen) {
                // A target_file_id other than -1 is reported as a new-version upload; -1 goes to
                // trackSendRequestUpload.
                if (uploadFileBeen.getTarget_file_id() != -1L) {
                    trackNewVersionUpload(context, uploadFileBeen.getPath());

                } else {
                    trackSendRequestUpload(context, uploadFileBeen.getPath());

                }
                return true;
            }
        });

    }

    /**
     * 通过索取方式上传
     */
    public static void trackSendRequestUpload(Context context, String path) {
        if (!isTrackingEnabled())
            return;

        if (CybezoFileCache.isPictureFile(path)) {
            trackEvent(context, EventType.SendRequest_upload_photo);
        } else {
            trackEvent(context, EventType.SendRequest_upload_document);
        }

    }

    /**
     * 新版本上传日志记录
     */
    static void trackNewVersionUpload(Context context, String path) {
    if (!isTrackingEnabled())
        return;

    if (CybezoFileCache.isPictureFile(path)) {
        trackEvent(context, EventType.SendRequest_newVersion_upload_photo);
    } else {
        trackEvent(context, EventType.SendRequest_newVersion_upload_document);
    }
}

    /**
     * 文件详情预览事件上传
     */
    public static void trackFilePreview(Context context, FileItem item) {
        if (!isTrackingEnabled())
            return;

        if (CybezoFileCache.isPictureItem(item))
            trackEvent(context, EventType.Enter_Info_PreviewImage);
        else if (CybezoFileCache.isVideoItem(item)) {
            trackEvent(context, EventType.Enter_Info_PreviewVideo);
        } else if (CybezoFileCache.isAudioItem(item)) {
            trackEvent(context, EventType.Enter_Info_PreviewVideo);
        } else if (CybezoFileCache.isWebItem(item)) {
            // 一起写预览
            trackEvent(context, EventType.Enter_Info_PreviewYiqixie);
        } else {
            // 默认的其他类型文件预览
            trackEvent(context, EventType.Enter_Info_PreviewPdf);
        }
    }

    /**
     * 部门点击事件，区分root部门与其他部门
     */
    public static void trackDepartmentClick(Context context, Department department){
        if (!isTrackingEnabled())
            return;
        // A null department is not reported.
        if (department == null)
            return;
        if (department.isRoot()) {
            trackEvent(context, EventType.Click_FolderMain_Department_Root);
        } else {
            trackEvent(context, EventType.Click_FolderMain_Department_Mine);
        }

    }

    /**
     * Sends the exception's message together with msg, so e must be non-null.
     */
    public static void trackError(Context context, Exception e, String msg){
        if (!isTrackingEnabled())
            return;
        QHStatAgent.onError(context, e.getMessage(),msg);

    }


    /**
     * False while no user info is cached or when the user isProfession; a logged-in user whose
     * isProfession is false turns tracking on.
     */
    private static boolean isTrackingEnabled() {
        return !(AppDataCache.getUserInfo() == null || AppDataCache.getUserInfo().isProfession());
    }
}
