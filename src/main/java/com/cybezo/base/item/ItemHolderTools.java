package com.cybezo.base.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.view.AutoFitPathTextView;

import java.util.ArrayList;
import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;

/**
 * Binds the parts of a file or folder row that all lists show alike: name, icon or thumbnail,
 * the info line, the path and the offline tag.
 * <p>
 * permissionMissing is PermissionsManager.isPermissionMissing(item): the item came without the
 * user's permissions (the user may not see it, or it is gone), so the row shows the
 * no-permission icon and text instead of its details. Every method does nothing for a null view.
 */
public class ItemHolderTools {

    private ItemHolderTools() {
    }

    public static void setItemName(Context context, BaseItem item, TextView view) {
        if (view == null || item == null) {
            return;
        }
        view.setText(item.name);
    }

    public static void setItemThumb(Context context, BaseItem item, ImageView view, boolean permissionMissing) {
        setItemThumb(context, item, view, 0, permissionMissing);
    }

    /**
     * The type icon of item, replaced by the server's thumbnail for a file that has one. With a
     * positive reviewId the thumbnail is asked for through that review (files seen inside a
     * review or approval the user may not open directly).
     */
    public static void setItemThumb(Context context, BaseItem item, ImageView view, long reviewId, boolean permissionMissing) {
        if (view == null || item == null) {
            return;
        }
        ImageLoaderHelper loader = ImageLoaderHelper.getInstance(context);
        if (permissionMissing) {
            loader.cancelLoad(view);
            view.setImageResource(R.drawable.vector_type_file_no_permission);
            return;
        }
        int icon = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item));
        if (item instanceof FileItem) {
            FileItem file = (FileItem) item;
            String key = file.getFile_version_key();
            if (!file.is_deleted() && !TextUtils.isEmpty(key) && FileIconUtils.shouldShowThumbnail(context, item)) {
                if (reviewId > 0) {
                    loader.loadThumbnailWithParent(view, key, item.id, reviewId, PreviewType.Category.image_64, icon);
                } else {
                    loader.loadThumbnail(view, key, item.id, PreviewType.Category.image_64, icon);
                }
                return;
            }
        }
        // a load still running for the row's previous item must not replace the icon later
        loader.cancelLoad(view);
        view.setImageResource(icon);
    }

    /**
     * The info line under the name: "size, time" for a file and the time for a folder, the time
     * being the last change (or the creation when it was never changed). A deleted file says so,
     * and an item without permissions shows the no-permission text.
     */
    public static void setItemInfo(Context context, BaseItem item, TextView view, boolean permissionMissing) {
        if (view == null || item == null) {
            return;
        }
        view.setText(getItemInfo(context, item, permissionMissing));
    }

    /**
     * The size of a file; a folder has none, so the view is hidden.
     */
    public static void setItemSize(Context context, BaseItem item, TextView view, boolean permissionMissing) {
        if (view == null || item == null) {
            return;
        }
        if (permissionMissing) {
            view.setVisibility(View.VISIBLE);
            view.setText(context.getString(R.string.no_permission_detail));
        } else if (item.isFolder()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(SystemHelper.formatFileSize(item.size));
        }
    }

    /**
     * With preferDescription and a description on the item, descriptionView shows the
     * description and infoView (when it is another view) is hidden; otherwise infoView shows the
     * info line (see setItemInfo) and descriptionView (when it is another view) is hidden.
     */
    public static void bindItemDescription(Context context, BaseItem item, TextView descriptionView, TextView infoView,
                                           boolean preferDescription, boolean permissionMissing) {
        if (item == null) {
            return;
        }
        boolean showDescription = preferDescription && !permissionMissing && !TextUtils.isEmpty(item.description);
        if (showDescription) {
            if (infoView != null && infoView != descriptionView) {
                infoView.setVisibility(View.GONE);
            }
            if (descriptionView != null) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(item.description);
            }
        } else {
            if (descriptionView != null && descriptionView != infoView) {
                descriptionView.setVisibility(View.GONE);
            }
            if (infoView != null) {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(getItemInfo(context, item, permissionMissing));
            }
        }
    }

    /**
     * Where the item lies: its space, then the folders down to its parent. Without permissions
     * the path is unknown and the view is hidden.
     */
    public static void bindItemPath(Context context, BaseItem item, AutoFitPathTextView view, boolean permissionMissing) {
        if (view == null || item == null) {
            return;
        }
        if (permissionMissing) {
            view.setVisibility(View.GONE);
            return;
        }
        List<String> path = new ArrayList<>();
        if (item.full_space != null) {
            path.add(getSpaceName(context, item.full_space));
        }
        if (item.path != null) {
            for (BaseItem folder : item.path) {
                if (folder != null) {
                    path.add(folder.name);
                }
            }
        }
        view.setVisibility(path.isEmpty() ? View.GONE : View.VISIBLE);
        view.setPath(path);
    }

    /**
     * The name a space is shown under: the department's name for a department space, the
     * enterprise's or the user's name for an external one, else the name of its kind.
     */
    public static String getSpaceName(Context context, SpaceType spaceType) {
        if (spaceType == null || spaceType.type == null) {
            return "";
        }
        if (spaceType.department != null && !TextUtils.isEmpty(spaceType.department.getName())) {
            return spaceType.department.getName();
        }
        if (spaceType.enterprise != null && !TextUtils.isEmpty(spaceType.enterprise.getName())) {
            return spaceType.enterprise.getName();
        }
        if (spaceType.user != null && !TextUtils.isEmpty(spaceType.user.getName())) {
            return spaceType.user.getName();
        }
        if (spaceType.isType(SpaceType.Type.personal_space)) {
            return context.getString(R.string.space_personal);
        } else if (spaceType.isType(SpaceType.Type.collab_space)) {
            return context.getString(R.string.space_collab);
        } else if (spaceType.isType(SpaceType.Type.department_space)) {
            return context.getString(R.string.space_department);
        } else if (spaceType.isType(SpaceType.Type.external_space)) {
            return context.getString(R.string.space_external);
        } else if (spaceType.isType(SpaceType.Type.trash_space)) {
            return context.getString(R.string.menu_trash);
        } else if (spaceType.isType(SpaceType.Type.offline_space)) {
            return context.getString(R.string.offline);
        } else if (spaceType.isType(SpaceType.Type.all)) {
            return context.getString(R.string.space_all);
        }
        return "";
    }

    /**
     * The corner tag of a file kept offline. The tag is hidden at once; offlineQuery (an
     * OfflineRunnable for the same item and view) looks the file up in the offline store in the
     * background and shows the tag when it is there. The view is tagged with the item, so a
     * result for a row that was rebound meanwhile is dropped. Folders, and rows without a
     * signed-in user, never show the tag.
     */
    public static void bindOfflineTag(Context context, UserInfo user, BaseItem item, ImageView view, BaseProcessable<?> offlineQuery) {
        if (view == null) {
            return;
        }
        view.setTag(item);
        view.setVisibility(View.GONE);
        if (user == null || !(item instanceof FileItem) || offlineQuery == null) {
            return;
        }
        TaskBuilder.getInstance().execute(offlineQuery);
    }

    static String getItemInfo(Context context, BaseItem item, boolean permissionMissing) {
        if (permissionMissing) {
            return context.getString(R.string.no_permission_detail);
        }
        if (item instanceof FileItem && ((FileItem) item).is_deleted()) {
            return context.getString(R.string.file_has_been_removed_or_deleted);
        }
        long time = item.modified_at != null && item.modified_at > 0 ? item.modified_at
                : (item.created_at != null ? item.created_at : 0);
        StringBuilder sb = new StringBuilder();
        if (!item.isFolder()) {
            sb.append(SystemHelper.formatFileSize(item.size));
        }
        if (time > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(TimeUtils.formatTime(context.getResources(), time));
        }
        return sb.toString();
    }
}
