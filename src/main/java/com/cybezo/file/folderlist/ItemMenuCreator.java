/*
 * Builds the context menus of the folder list as ordered lists of MenuItemBean labels, with one
 * public builder per kind of item or screen: trashed items, folders, files, files with a photo
 * option, managed files, contact-based files, the create menu and unzip. Each builder appends
 * entries in a fixed order. Each entry is gated by the item's parsed permissions, by user and
 * enterprise flags read from AppDataCache, and by offline state from NewOfflineItemService. Share,
 * feed, subscribe, original-file, review and operation entries come from private helpers, so a
 * change to one of them reaches every menu that calls it. Some entries are added disabled through
 * setEnable rather than left out, for example when the item is locked by another user.
 */
package com.cybezo.file.folderlist;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.cybezo.base.R;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.user.UserInfo;
import com.cybezo.model.zip.ZipInnerItem;
import com.cybezo.service.permission.PermissionsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state. Every builder reads the current AppDataCache and service state when it is
 * called, so a menu reflects the settings at the moment it is built.
 */
public class ItemMenuCreator {

    /**
     * Appends restore only when PermissionsManager.canRestore accepts the parsed permissions, then
     * exactly one deleting entry, then property, which is always last.
     */
    public static ArrayList<MenuItemBean> createItemMenu(Context context, BaseItem item) {
        ArrayList<MenuItemBean> list = new ArrayList<>();

        if (PermissionsManager.canRestore(item.parsePermissions())) {
            list.add(new MenuItemBean(context.getString(R.string.restore)));
        }

        // The cleanTrash label is chosen when the contact from SettingProvider equals
        // item.owned_by, and delete_record in every other case. Both labels are tinted with the
        // delete colour.
        if (SettingProvider.getContact(context).equals(item.owned_by)) {
            list.add(new MenuItemBean(context.getString(R.string.cleanTrash)).setTextColor(ContextCompat.getColor(context, R.color.delete_normal)));
        } else {
            list.add(new MenuItemBean(context.getString(R.string.delete_record)).setTextColor(ContextCompat.getColor(context, R.color.delete_normal)));
        }
        list.add(new MenuItemBean(context.getString(R.string.property)));
        return list;
    }


    /**
     * The order is: common-use toggle, share entries, the collection pair, comment, feed,
     * collaboration, subscribe, label, then the operation entries with move and copy on and print
     * off.
     */
    public static ArrayList<MenuItemBean> createFolderMenu(Context context, FolderItem item) {
        ArrayList<MenuItemBean> list = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();
        //常用项
        list.add(createCommonUseItem(context, item));

        //分享创建
        AppDataCache.getUserInfo().getEnterprise();
        list.addAll(createShareItems(context, item, false));

        //收集
        if (PermissionsManager.canUpload(permissions) && AppDataCache.getUserInfo().isCollectionEnable()) {
            list.add(new MenuItemBean(resources.getString(R.string.initiate_collection)));
            list.add(new MenuItemBean(resources.getString(R.string.manage_collections)));
        }
        //评论
        if (PermissionsManager.canCreateComment(permissions))
            list.add(new MenuItemBean(context.getString(R.string.comment)));
        //查看动态
        addFeedItem(context, list, item);

        // The collaboration entry is added only when item.isFolder() is true, even though this
        // builder is already given a FolderItem.
        if (item.isFolder()) {
            //协作人数
            boolean enterpriseSetting = AppDataCache.getEnterpriseSettings() != null && AppDataCache.getEnterpriseSettings().settings != null && AppDataCache.getEnterpriseSettings().settings.is_new_enterprise;
            // Missing enterprise settings, or a missing settings field, count as not new
            // enterprise and lead to the plain check_collaboration_members entry.
            if (enterpriseSetting) {//新商业
                // Under new enterprise settings the label depends on canCreateCollab: the
                // set-permission variant if it is allowed, the view-only variant otherwise.
                if (PermissionsManager.canCreateCollab(item.parsePermissions())) {
                    list.add(new MenuItemBean(resources.getString(R.string.check_collaboration_members_set_permission)));
                } else {
                    list.add(new MenuItemBean(resources.getString(R.string.check_collaboration_members_check)));
                }
            } else {//其他商业
                list.add(new MenuItemBean(resources.getString(R.string.check_collaboration_members)));
            }
        }

        //订阅
        addSubscribeItem(context, list, item);

        // 共享客户端不显示标签
        UserInfo userInfo = AppDataCache.getUserInfo();
        // The label entry is hidden only for enterprises flagged is_qiyu_share_client. A user with
        // no enterprise still gets it.
        if (userInfo.getEnterprise() == null || !userInfo.getEnterprise().is_qiyu_share_client) {
            //标签
            list.add(createLabelItem(context, item));
        }
        //移动  复制  锁定  删除  重命名  属性
        list.addAll(createOperationItems(context, item, true, false, false));

        return list;
    }


    /**
     * Like the folder menu, except that comment is gated by canPreview instead of comment
     * permission, and offline, save, original-file and review entries are added. Operation entries
     * have move, copy and print enabled.
     */
    public static ArrayList<MenuItemBean> createFileMenu(Context context, FileItem item) {
        ArrayList<MenuItemBean> list = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();


        //常用项
        list.add(createCommonUseItem(context, item));

        //分享&创建
        list.addAll(createShareItems(context, item, false));

        //评论
        if (PermissionsManager.canPreview(permissions))
            list.add(new MenuItemBean(context.getString(R.string.comment)));

        //动态
        addFeedItem(context, list, item);

        //取消离线

        boolean isOfflineItem = NewOfflineItemService.instance().isItemOffline(item.id);
        // cancel_offline depends only on offline state, not on permissions.
        if (isOfflineItem)
            list.add(new MenuItemBean(resources.getString(R.string.cancel_offline)));

        //保存到手机
        boolean other = PermissionsManager.canDownload(permissions);
        // The save entry needs both canBatchPreview on the single item and download permission.
        // For example, a downloadable offline file gets cancel_offline followed by update, while a
        // downloadable file that is not offline gets only downloaded_files_tolocal.
        if (PermissionsManager.canBatchPreview(Collections.singletonList(item))) {
            if (other) {
                if (NewOfflineItemService.instance().isItemOffline(item.id))
                    list.add(new MenuItemBean(resources.getString(R.string.update)));
                else
                    list.add(new MenuItemBean(resources.getString(R.string.downloaded_files_tolocal)));
            }
        }


        //分享原文件
        UserInfo userInfo = AppDataCache.getUserInfo();
        // The download-permission flag is passed to both the original-file and the review helpers,
        // so without download rights neither group appears.
        list.addAll(createOriginFileItems(context, item, other));
        //发起评审
        list.addAll(createReviewItems(context, item, userInfo, other));


        //关注
        addSubscribeItem(context, list, item);

        //标签
        // 共享客户端不显示标签
        if (userInfo.getEnterprise() == null || !userInfo.getEnterprise().is_qiyu_share_client) {
            list.add(createLabelItem(context, item));
        }
        //移动  复制  锁定  删除  重命名  属性
        list.addAll(createOperationItems(context, item, true, true, false));


        return list;
    }


    // 不含常用项、评论和标签的文件菜单
    public static List<MenuItemBean> createFileMenuWithPhotoOption(Context context, FileItem item, boolean mailOperation) {

        ArrayList<MenuItemBean> list = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();

        // Passing true drops the plain share entry but keeps manage_my_share. Later, operation
        // entries are built with move and copy off and with print only when mailOperation is true.
        list.addAll(createShareItems(context, item, true));

        //动态
        addFeedItem(context, list, item);
        // 原文件
        if (!CybezoFileCache.isYiqixieItem(item) && PermissionsManager.canPreview(permissions)) {
            // originversion needs preview permission and is never shown for yiqixie items.
            list.add(new MenuItemBean(resources.getString(R.string.originversion)));
        }
        UserInfo userInfo = AppDataCache.getUserInfo();
        boolean other = PermissionsManager.canDownload(permissions);
        boolean isOfflineItem = NewOfflineItemService.instance().isItemOffline(item.id);
        if (isOfflineItem)
            list.add(new MenuItemBean(resources.getString(R.string.cancel_offline)));

        // This repeats the save-to-phone rule of the file menu: update when the file is offline,
        // downloaded_files_tolocal when it is not.
        if (PermissionsManager.canBatchPreview(Collections.singletonList(item))) {
            if (other) {
                if (NewOfflineItemService.instance().isItemOffline(item.id))
                    list.add(new MenuItemBean(resources.getString(R.string.update)));
                else
                    list.add(new MenuItemBean(resources.getString(R.string.downloaded_files_tolocal)));
            }
        }
        //分享原文件
        list.addAll(createOriginFileItems(context, item, other));
        //发起评审
        list.addAll(createReviewItems(context, item, userInfo, other));

        //关注
        addSubscribeItem(context, list, item);

        // 图片保存 针对某些加密文件的媒体文件无法保存的限制
        if (CybezoFileCache.isPictureItem(item)
                && PermissionsManager.canDownload(item.parsePermissions())
                && mailOperation
        ) {
            // save_to_photo needs a picture item, download permission and mailOperation set. For
            // an encrypted item it is added disabled.
            list.add(new MenuItemBean(resources.getString(R.string.save_to_photo)).setEnable(!item.is_encrypted));
        }

        //锁定  删除  重命名  打印  属性
        list.addAll(createOperationItems(context, item, false, mailOperation, true));

        return list;
    }

    /**
     * Has no offline or save entries, no label, no lock entry and no move or copy. Delete, rename
     * and property are built inline instead of through createOperationItems.
     */
    public static List<MenuItemBean> createManagedFileMenu(Context context, FileItem item, boolean mailOperation) {
        ArrayList<MenuItemBean> list = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();


        //常用项
        list.add(createCommonUseItem(context, item));

        //分享&创建
        list.addAll(createShareItems(context, item, false));

        //评论
        if (PermissionsManager.canPreview(permissions))
            list.add(new MenuItemBean(context.getString(R.string.comment)));

        //动态
        addFeedItem(context, list, item);

        // 原文件
        if (!CybezoFileCache.isYiqixieItem(item) && PermissionsManager.canPreview(permissions)) {
            list.add(new MenuItemBean(resources.getString(R.string.originversion)));
        }

        UserInfo userInfo = AppDataCache.getUserInfo();
        boolean other = PermissionsManager.canDownload(permissions);


        //分享原文件
        list.addAll(createOriginFileItems(context, item, other));
        //发起评审
        list.addAll(createReviewItems(context, item, userInfo, other));

        //关注
        addSubscribeItem(context, list, item);

        // 图片保存 针对某些加密文件的媒体文件无法保存的限制
        if (CybezoFileCache.isPictureItem(item)
                && PermissionsManager.canDownload(item.parsePermissions())
                && mailOperation
        ) {
            list.add(new MenuItemBean(resources.getString(R.string.save_to_photo)).setEnable(!item.is_encrypted));
        }


        //能否操作都不能操作加锁的文件
        boolean isFileLockedByOther = PermissionsManager.isLockedByOtherUser(item);
        // Delete and rename are added disabled when another user holds the lock. Property always
        // closes the list.
        if (PermissionsManager.canDeleteItems(context, item)) {
            list.add(new
                    MenuItemBean(context.getString(R.string.delete)).setEnable(!isFileLockedByOther));
        }

        if (PermissionsManager.canEdit(permissions)) {
            list.add(new MenuItemBean(context.getString(R.string.rename)).setEnable(!isFileLockedByOther));
        }
        //属性
        list.add(new MenuItemBean(context.getString(R.string.property)));

        return list;
    }


    // 按联系人信息判断评审和标签的文件菜单
    public static ArrayList<MenuItemBean> createContactFileMenu(Context context, FileItem item, boolean mailOperation) {

        // Matches the file menu, but review entries and the label check use the contact from
        // SettingProvider instead of the AppDataCache user. Operation entries have move and copy
        // on and print off.
        ArrayList<MenuItemBean> list = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();


        //常用项
        list.add(createCommonUseItem(context, item));

        //分享
        list.addAll(createShareItems(context, item, false));

        //评论
        if (PermissionsManager.canPreview(permissions))
            list.add(new MenuItemBean(context.getString(R.string.comment)));

        //动态
        addFeedItem(context, list, item);

        // 原文件
        if (!CybezoFileCache.isYiqixieItem(item) && PermissionsManager.canPreview(permissions)) {
            list.add(new MenuItemBean(resources.getString(R.string.originversion)));
        }

        //保存到手机
        boolean isOfflineItem = NewOfflineItemService.instance().isItemOffline(item.id);
        if (isOfflineItem)
            list.add(new MenuItemBean(resources.getString(R.string.cancel_offline)));

        boolean other = PermissionsManager.canDownload(permissions);
        if (PermissionsManager.canBatchPreview(Collections.singletonList(item))) {
            if (other) {
                if (NewOfflineItemService.instance().isItemOffline(item.id))
                    list.add(new MenuItemBean(resources.getString(R.string.update)));
                else
                    list.add(new MenuItemBean(resources.getString(R.string.downloaded_files_tolocal)));

            }
        }

        //分享原文件
        UserInfo userInfo = SettingProvider.getContact(context);
        // The original-file helper still reads AppDataCache for its sensitive-file check, while
        // the review helper and the label check below use the contact's enterprise and flags.
        list.addAll(createOriginFileItems(context, item, other));
        //发起评审
        list.addAll(createReviewItems(context, item, userInfo, other));

        //关注
        addSubscribeItem(context, list, item);

        // 图片保存 针对某些加密文件的媒体文件无法保存的限制
        if (CybezoFileCache.isPictureItem(item)
                && PermissionsManager.canDownload(item.parsePermissions())
                && mailOperation
        ) {
            list.add(new MenuItemBean(resources.getString(R.string.save_to_photo)).setEnable(!item.is_encrypted));
        }
        // 共享客户端不显示标签
        if (userInfo.getEnterprise() == null || !userInfo.getEnterprise().is_qiyu_share_client) {
            list.add(createLabelItem(context, item));
        }

        //移动  复制  锁定  删除  重命名  属性
        list.addAll(createOperationItems(context, item, true, false, true));

        return list;
    }


    /**
     * The toggle label follows is_frequently_used: remove from common use when it is set, add when
     * it is not.
     */
    private static MenuItemBean createCommonUseItem(Context context, BaseItem item) {
        //常用
        if (item.is_frequently_used)
            return new MenuItemBean(context.getString(R.string.delete_common_use));
        else
            return new MenuItemBean(context.getString(R.string.set_as_common_use));
    }

    private static List<MenuItemBean> createShareItems(Context context, BaseItem item, boolean mailOperation) {
        List<MenuItemBean> list = new ArrayList<>();


        //分享
        if (item instanceof FileItem && ((FileItem) item).isSensitiveInvalid()) {
            // A sensitive-invalid file whose enterprise strategy has is_share_disabled gets an
            // empty list. A missing user, enterprise or strategy skips this check.
            UserInfo userInfo = AppDataCache.getUserInfo();
            if (userInfo != null && userInfo.getEnterprise() != null && userInfo.getEnterprise().sensitive_control_strategy != null) {
                if (userInfo.getEnterprise().sensitive_control_strategy.is_share_disabled) {
                    return list;
                }
            }
        }

        // With share permission, mailOperation drops only the share entry. Both share entries are
        // disabled while isShareForbidden() is true.
        if (PermissionsManager.canShare(item.parsePermissions())) {
            if (!mailOperation)
                list.add(new MenuItemBean(context.getString(R.string.share)).setEnable(!item.isShareForbidden()));
            list.add(new MenuItemBean(context.getString(R.string.manage_my_share)).setEnable(!item.isShareForbidden()));
        }

        return list;
    }


    private static List<MenuItemBean> createOriginFileItems(Context context, BaseItem item, boolean other) {
        List<MenuItemBean> list = new ArrayList<>();
        // A sensitive-invalid file under a strategy with is_download_disabled gets neither
        // original-file entry, whatever its download permission.
        if (item instanceof FileItem && ((FileItem) item).isSensitiveInvalid()) {
            UserInfo userInfo = AppDataCache.getUserInfo();
            if (userInfo != null && userInfo.getEnterprise() != null && userInfo.getEnterprise().sensitive_control_strategy != null) {
                if (userInfo.getEnterprise().sensitive_control_strategy.is_download_disabled) {
                    return list;
                }
            }
        }
        // The flag is the caller's canDownload result. Yiqixie items never get the share-original
        // and download-original entries.
        if (other) {
            if (!CybezoFileCache.isYiqixieItem(item)) {
                list.add(new MenuItemBean(context.getResources().getString(R.string.share_origin_file)));
                list.add(new MenuItemBean(context.getResources().getString(R.string.downloaded_origin_file)));
            }
        }
        return list;
    }

    private static List<MenuItemBean> createReviewItems(Context context, BaseItem item, UserInfo userInfo, boolean other) {
        List<MenuItemBean> list = new ArrayList<>();
        // Here the null checks on the user, enterprise and strategy are part of the same
        // condition, so review is blocked only when all of them are present and
        // is_review_create_disabled is set.
        if (item instanceof FileItem && ((FileItem) item).isSensitiveInvalid() && userInfo != null && userInfo.getEnterprise() != null && userInfo.getEnterprise().sensitive_control_strategy != null) {
            if (userInfo.getEnterprise().sensitive_control_strategy.is_review_create_disabled) {
                return list;
            }
        }

        // Both review entries need download rights, a non-personal user and review enabled.
        // send_review is disabled while is_need_behavior_review is set, and manage_my_review is
        // always enabled.
        if (other) {
            boolean hasPerson = !userInfo.isPersonal_user();
            if (hasPerson && userInfo.isReviewEnable()) {
                list.add(new MenuItemBean(context.getResources().getString(R.string.send_review)).setEnable(!item.is_need_behavior_review));
                list.add(new MenuItemBean(context.getResources().getString(R.string.manage_my_review)));
            }
        }

        return list;
    }

    /**
     * When feeds are off, nothing is added. Otherwise the entry is hidden only for items that
     * allow upload but not preview. For example, upload true and preview false hides it, while
     * upload false shows it whatever the preview permission.
     */
    private static void addFeedItem(Context context, List<MenuItemBean> list, BaseItem item) {
        if (!AppDataCache.getUserInfo().isFeedEnabled()) return;

        Permissions[] permissions = item.parsePermissions();
        if ((!PermissionsManager.canUpload(permissions) || PermissionsManager.canPreview(permissions))) {
            list.add(new MenuItemBean(context.getString(R.string.see_feeds)));
        }
    }

    /**
     * Subscribe follows the same upload-without-preview rule as the feed entry and is also hidden
     * for share-client enterprises. The label switches to unSubscribe when item.is_follow is set.
     */
    private static void addSubscribeItem(Context context, List<MenuItemBean> list, BaseItem item) {
        if (!AppDataCache.getUserInfo().isSubscribeEnabled()) return;

        Permissions[] permissions = item.parsePermissions();
        boolean notSubscribable = PermissionsManager.canUpload(permissions) && !PermissionsManager.canPreview(permissions);

        UserInfo userInfo = AppDataCache.getUserInfo();
        boolean notSubscribable2 = null != userInfo.getEnterprise() && userInfo.getEnterprise().is_qiyu_share_client;

        //关注
        if (!notSubscribable && !notSubscribable2) {
            list.add(new MenuItemBean(context.getString(item.is_follow ? R.string.unSubscribe : R.string.subscribe)));
        }
    }

    private static MenuItemBean createLabelItem(Context context, BaseItem item) {
        return new MenuItemBean(context.getString(R.string.label));
    }

    /**
     * Appends in this order: lock or unlock, move, copy, delete, rename, print, then property,
     * which is always added. Move and copy appear only when showOperation is true, and print only
     * when showPrint is true.
     */
    private static List<MenuItemBean> createOperationItems(Context context, BaseItem item, boolean showOperation, boolean showPrint, boolean showMail) {
        ArrayList<MenuItemBean> list = new ArrayList<>();
        Permissions[] permissions = item.parsePermissions();


        // locked files, can not be move, copy , rename , delete
        boolean isFileLockedByOther = PermissionsManager.isLockedByOtherUser(item);

        //锁定
        if (item instanceof FileItem) {
            // Only file items get a lock entry. A locked file with unlockPermit gets unlock, an
            // unlocked file with lockEnable gets lock, and a locked file without unlockPermit gets
            // neither.
            if (item.locked && ((FileItem) item).unlockPermit) {
                list.add(new MenuItemBean(context.getString(R.string.unlock_file)));
            } else if (!item.locked && ((FileItem) item).lockEnable) {
                list.add(new MenuItemBean(context.getString(R.string.lock_file)));
            }
        }


        // 加密的根目录文件夹不能移动或复制
        boolean isEncryptMessageItem = false;
        // An encrypted folder whose parent_folder_id is 0 keeps its move and copy entries, but
        // they are added disabled.
        if (item.isFolder() && item.is_encrypted &&
                item.parent_folder_id == 0) {
            isEncryptMessageItem = true;
        }

        // Move is gated by canRestoreItems and copy by canExport. Move is also disabled when
        // another user holds the lock, copy is not.
        if (showOperation) {
            //移动
            if (PermissionsManager.canRestoreItems(context, item))
                list.add(new MenuItemBean(context.getString(R.string.move)).setEnable(!isFileLockedByOther && !isEncryptMessageItem));
            //复制
            if (PermissionsManager.canExport(permissions))
                list.add(new MenuItemBean(context.getString(R.string.copy)).setEnable(!isEncryptMessageItem));
        }

        //删除
        if (PermissionsManager.canDeleteItems(context, item))
            list.add(new MenuItemBean(context.getString(R.string.delete)).setEnable(!isFileLockedByOther));

        //重命名
        if (PermissionsManager.canEdit(permissions))
            list.add(new MenuItemBean(context.getString(R.string.rename)).setEnable(!isFileLockedByOther));

        // 支持打印且可以下载的图片和pdf文件
        if (AppDataCache.getUserInfo().isSupportPrint() &&
                showPrint &&
                PermissionsManager.canDownload(item.parsePermissions()) &&
                (CybezoFileCache.isPictureItem(item) || CybezoFileCache.isPdfItem(item))) {
            // Print needs user print support, showPrint, download permission, and a picture or PDF
            // item. The two setEnable calls leave enable equal to !item.is_encrypted.
            MenuItemBean printItem = new MenuItemBean(context.getString(R.string.print));
            printItem.setEnable(true);
            printItem.setEnable(printItem.enable && !item.is_encrypted);
            list.add(printItem);
        }
        //属性
        list.add(new MenuItemBean(context.getString(R.string.property)));


        return list;
    }

    /**
     * The folder page's create menu ("little plus"): a folder, pictures, a photo, files and a scan
     * into the folder, and the online documents the enterprise's settings allow.
     */
    public static ArrayList<MenuItemBean> createLittlePlusMenu(Context context) {
        // The first four entries are always present. The yiqixie, scan and co-edit groups follow,
        // in that order, only when the matching user flag is on.
        ArrayList<MenuItemBean> list = new ArrayList<>();
        UserInfo userInfo = AppDataCache.getUserInfo();
        list.add(new MenuItemBean(context.getString(R.string.create_folder)));
        list.add(new MenuItemBean(context.getString(R.string.photo)));
        list.add(new MenuItemBean(context.getString(R.string.take_photo)));
        list.add(new MenuItemBean(context.getString(R.string.uploadfile)));
        if (userInfo.isYiQiXieEnable()) {
            list.add(new MenuItemBean(context.getString(R.string.yiqixie_doc)));
            list.add(new MenuItemBean(context.getString(R.string.yiqixie_excel)));
        }
        if (userInfo.isSupportDocScan()) {
            list.add(new MenuItemBean(context.getString(R.string.scan)));
        }
        if (userInfo.isCoEditEnable()) {
            list.add(new MenuItemBean(context.getString(R.string.coedit_doc)));
            list.add(new MenuItemBean(context.getString(R.string.codeit_xls)));
            list.add(new MenuItemBean(context.getString(R.string.coedit_ppt)));
            list.add(new MenuItemBean(context.getString(R.string.coedit_markdown)));
            list.add(new MenuItemBean(context.getString(R.string.coedit_flowchart)));
        }
        return list;
    }

    /**
     * Returns exactly one unzip entry, enabled only when the item is downloadable and not
     * encrypted.
     */
    public static ArrayList<MenuItemBean> createUnzipItems(Context context, FileItem item, ZipInnerItem zipItem) {
        ArrayList<MenuItemBean> list = new ArrayList<>();
        Permissions[] permissions = item.parsePermissions();

        list.add(new MenuItemBean(context.getString(R.string.unzip))
                .setEnable(PermissionsManager.canDownload(permissions) && !item.is_encrypted));

        return list;
    }

}
