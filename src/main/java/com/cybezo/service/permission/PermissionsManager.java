/*
 * Answers permission questions for files, folders and spaces before the UI offers an action.
 * Single-item checks test a Permissions array parsed from an item, and list checks combine them
 * with all-of or any-of rules. A few checks also read the cached user or enterprise settings from
 * AppDataCache. denyIfNoPermission turns a missing-permission result into a dialog, and
 * observeChildPermissions asks the server whether a selection that includes folders meets a set of
 * permissions.
 */
package com.cybezo.service.permission;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsManager {
    /**
     * An empty parsed array still counts as present; only a null item or a null parse result
     * counts as missing.
     */
    public static boolean isPermissionMissing(BaseItem item) {
        return (item == null) || item.parsePermissions() == null;
    }

    /**
     * This and the other single-permission checks below give false for a null array and otherwise
     * ask Permissions.contains for one flag.
     */
    public static boolean canCreateCollab(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_create_collab);
    }

    public static boolean canCreateComment(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_create_comment);
    }

    public static boolean canUpload(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_upload);
    }

    public static boolean canDownload(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_download);
    }

    public static boolean canDelete(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_delete);
    }

    public static boolean canShare(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_share);
    }

    public static boolean canPreview(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_preview);
    }

    public static boolean canRestore(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_restore);
    }

    public static boolean canView(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_view);
    }

    /**
     * Edit is the same check as edit_properties.
     */
    public static boolean canEdit(Permissions[] permissions) {
        return canEditProperties(permissions);
    }

    public static boolean canPermanentlyDelete(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.permanent_delete);
    }

    public static boolean canEditProperties(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.edit_properties);
    }

    /**
     * Export needs exactly the download permission.
     */
    public static boolean canExport(Permissions[] permissions) {
        return canDownload(permissions);
    }

    public static boolean canDownloadAndDelete(Permissions[] permissions) {
        return canDownload(permissions) && canDelete(permissions);
    }

    /**
     * All-of check: a null or empty list gives false, and any folder fails it even when it has
     * preview permission.
     */
    public static boolean allPreviewable(List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        for (BaseItem item : items) {
            if (item.isFolder() || !canPreview(item.parsePermissions())) return false;
        }
        return true;
    }

    /**
     * Each item must be a previewable file. Video and audio in an external space skip the
     * remaining checks for that item; elsewhere they also need the user's video or audio preview
     * switch. For example, an mp4 in an external space passes, the same mp4 in another space fails
     * when video preview is off, and any zip fails.
     */
    public static boolean canBatchPreview(List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        UserInfo userInfo = AppDataCache.getUserInfo();
        for (BaseItem item : items) {
            Permissions[] permissions = item.parsePermissions();
            if (item.isFolder() || !canPreview(permissions)) return false;
            // A previewable video or audio in an external space moves on to the next item.
            if (CybezoFileCache.isVideoItem(item) && item.full_space != null && item.full_space.isType(SpaceType.Type.external_space)) {
                continue;
            } else if (CybezoFileCache.isVideoItem(item) && !userInfo.isVideoPreviewEnable()) {
                return false;
            }
            if (CybezoFileCache.isAudioItem(item) && item.full_space != null && item.full_space.isType(SpaceType.Type.external_space)) {
                continue;
            } else if (CybezoFileCache.isAudioItem(item) && !userInfo.isAudioPreviewEnable()) {
                return false;
            }
            if (CybezoFileCache.isYiqixieItem(item)) {
                return false;
            }
            if (CybezoFileCache.isZipItem(item)) {
                return false;
            }
        }
        return true;
    }

    public static boolean canDeleteItems(Context context, BaseItem... items) {
        return canDeleteItems(context, CollectionUtils.addElements(new ArrayList<BaseItem>(), items));
    }

    /**
     * Any-of check with an early exit. The first item that is a department root (parent id at most
     * 0 with a department set) decides the whole result from its department's delete_folder
     * permission; otherwise the first item with item_delete gives true. For [file without delete,
     * file with delete] the result is true; if a department root without delete_folder comes
     * first, the result is false whatever follows.
     */
    public static boolean canDeleteItems(Context context, List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        //特殊处理 在部门空间中如果是部门的根文件夹
        for (BaseItem item : items) {
            if (item.parent_folder_id <= 0 && item.department != null) {
                List<String> permissions = item.department.getPermissions();
                if (permissions != null && !permissions.isEmpty()) {
                    return SpacePermission.contains(permissions, SpacePermission.delete_folder);
                } else {
                    return false;
                }
            } else {
                if (PermissionsManager.canDelete(item.parsePermissions())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same outcome as allDownloadable, since export maps to download.
     */
    public static boolean allExportable(List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (!canExport(item.parsePermissions()))
                return false;
        }
        return true;
    }

    public static boolean canRestoreItems(Context context, BaseItem... items) {
        return canRestoreItems(context, CollectionUtils.addElements(new ArrayList<BaseItem>(), items));
    }

    /**
     * Combines the any-of delete rule above with the all-of download rule; item_restore is not
     * consulted here, unlike allRestorable.
     */
    public static boolean canRestoreItems(Context context, List<? extends BaseItem> items) {
        return canDeleteItems(context, items) && allDownloadable(items);
    }


    public static boolean allDownloadableAndDeletable(List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (!canDownloadAndDelete(item.parsePermissions()))
                return false;
        }
        return true;
    }

    /**
     * Only encrypted folders at the top level, with parent_folder_id exactly 0, count.
     */
    public static boolean containsEncryptedFolder(List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.isFolder() && item.is_encrypted && item.parent_folder_id == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any-of: true once a FileItem is marked sensitive-invalid and the enterprise strategy
     * disables review creation; a missing user, enterprise or strategy gives false.
     */
    public static boolean hasReviewCreateDisabled(List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        UserInfo userInfo = AppDataCache.getUserInfo();
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item instanceof FileItem
                    && ((FileItem) item).isSensitiveInvalid()
                    && userInfo != null
                    && userInfo.getEnterprise() != null
                    && userInfo.getEnterprise().sensitive_control_strategy != null
                    && userInfo.getEnterprise().sensitive_control_strategy.is_review_create_disabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * All-of counterpart: every item must be a sensitive-invalid FileItem and the strategy must
     * disable review creation, so one folder or unflagged file makes it false.
     */
    public static boolean allSensitiveReviewCreateDisabled(List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        UserInfo userInfo = AppDataCache.getUserInfo();
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (!(item instanceof FileItem) || !((FileItem) item).isSensitiveInvalid()) {
                return false;
            }
            if (userInfo == null || userInfo.getEnterprise() == null || userInfo.getEnterprise().sensitive_control_strategy == null || !userInfo.getEnterprise().sensitive_control_strategy.is_review_create_disabled) {
                return false;
            }
        }
        return true;
    }


    public static boolean allDownloadable(List<? extends BaseItem> items) {
        if (items == null || items.isEmpty()) return false;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (!canDownload(item.parsePermissions()))
                return false;
        }
        return true;
    }

    /**
     * Space-level check against SpacePermission values rather than item Permissions.
     */
    public static boolean canCreateFolder(SpacePermission[] permissions) {
        return SpacePermission.contains(permissions, SpacePermission.create_folder);
    }

    public static boolean canCreateFile(SpacePermission[] permissions) {
        return SpacePermission.contains(permissions, SpacePermission.create_file);
    }

    //是否发现文件夹
    public static boolean containsFolder(List<BaseItem> items) {
        // No guard here: an empty list gives false, and a null list throws a NullPointerException
        // in the loop.
        for (BaseItem item : items) {
            if (item.isFolder()) return true;
        }
        return false;
    }

    //是否发现文件夹
    public static boolean containsFolder(BaseItem... items) {
        for (BaseItem item : items) {
            if (item.isFolder()) return true;
        }
        return false;
    }

    //是否全部都是文件且都可下载
    public static boolean allDownloadableFiles(List<BaseItem> items) {
        // Fails on the first folder or non-downloadable item; a null or empty list gives false.
        if (items == null || items.isEmpty()) return false;
        for (BaseItem item : items) {
            if (!canDownload(item.parsePermissions()) || item.isFolder()) return false;
        }
        return true;
    }

    public static boolean containsLockedItem(List<? extends BaseItem> items) {
        // Any item locked by someone else makes this true; as with containsFolder, a null list
        // throws a NullPointerException.
        for (BaseItem item : items) {
            if (isLockedByOtherUser(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLockedByOtherUser(BaseItem item) {
        // An unlocked item, or one locked by the current user, gives false; the current user's id
        // comes from the cached UserInfo.
        if (item.lock_user != null && item.lock_user.getId() != AppDataCache.getUserInfo().getId()) {
            return true;
        }
        return false;
    }

    //FILE是否同时下载和重新上传
    public static boolean canDownloadAndUpload(BaseItem item) {
        // Only a FileItem can pass, and it needs both download and upload; any other item type
        // gives false.
        if (item instanceof FileItem) {
            Permissions[] permissions = item.parsePermissions();
            return PermissionsManager.canDownload(permissions) && PermissionsManager.canUpload(permissions);
        }
        return false;
    }


    /**
     * Checks the item_restore permission on every item, unlike canRestoreItems.
     */
    public static boolean allRestorable(List<BaseItem> items) {

        if (items == null || items.isEmpty()) {
            return false;
        }
        for (BaseItem item : items) {
            if (!PermissionsManager.canRestore(item.parsePermissions())) {
                return false;
            }
        }
        return true;
    }

    public static boolean allPermanentlyDeletable(List<BaseItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (BaseItem item : items) {
            if (!canPermanentlyDelete(item.parsePermissions())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true after showing the dialog so the caller knows to stop its action.
     */
    public static boolean denyIfNoPermission(Context context, FragmentManager manager, BaseItem item) {
        if (PermissionsManager.isPermissionMissing(item)) {
            SimpleDialogBuilder.builder().message(context.getString(R.string.has_no_permission_or_has_been_deleted))
                    .positiveText(context.getString(R.string.know)).build().show(manager, "tops_no_permission");
            return true;
        }
        return false;
    }

    public static Observable<Boolean> observeChildPermissions(final List<BaseItem> items, final Permissions... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Once a folder is seen the flag stays false, while the loop keeps collecting
                // every item's typed id for the request.
                boolean allChildrenAreFiles = true;
                List childrenIds = new ArrayList<>();
                for (BaseItem bi : items) {
                    childrenIds.add(bi.getItemTypedId());
                    if (bi.isFolder() || !allChildrenAreFiles) {
                        allChildrenAreFiles = false;
                    }
                }
                // A selection with no folders completes at once, with no value and no request.
                if (allChildrenAreFiles) {
                    emitter.onComplete();
                    return;
                }
                // This local list of permission names shadows the items parameter for the rest of
                // the method.
                List<String> items = new ArrayList<String>();
                for (Permissions permission : permissions) {
                    items.add(permission.name());
                }
                // The request runs on the subscribing thread and returns the response directly.
                DataTypes.ItemChildPermissionResponse response = (DataTypes.ItemChildPermissionResponse) NetEngine.request(FileFolderApi.getChildrenItemsPermissions(childrenIds, items)).fetchSync();
                if (response == null) {
                    // Throwing inside subscribe reaches the subscriber through onError.
                    throw new NetworkException();
                }
                // A passed validation completes with no value; a failed one emits a single false.
                if (response.permission_validate) {
                    emitter.onComplete();
                } else {
                    emitter.onNext(false);
                }
            }
        });
    }

    /**
     * The root of a department space is judged by the department's permission list, and anything
     * else by the item's own permissions array. For example, an item with parent_folder_id 0 in a
     * department space whose department lists only delete_folder passes for delete_folder and
     * fails for any other permission.
     */
    public static boolean hasPermission(String permission,BaseItem item){
        if (item == null) return false;
        List<String> list = null;
        if (item.parent_folder_id <= 0 && item.full_space != null && item.full_space.isType(SpaceType.Type.department_space)) {
            if (item.full_space.department == null) {
                return false;
            }
            List<String> permissions = item.full_space.department.getPermissions();
            if (permissions == null || permissions.isEmpty()) {
                return false;
            }
            return permissions.contains(permission);
        }
        // A null item, a missing department or an empty list on either path gives false.
        if(item.permissions == null || item.permissions.length == 0){
            return false;
        }
        list = Arrays.asList(item.permissions);
        if(list == null || list.size() == 0){
            return false;
        }
        return list.contains(permission);
    }

}
