/*
 * Holds the views of a recent-files row and fills them from a RecentItem's wrapped file item.
 * bindItem stores the item, sets name, thumbnail and path through ItemHolderTools and shows the
 * anti-virus view for encrypted files. It then calls setPermissionState(true) so the row is
 * enabled only when the file can be previewed. The offline download tag is delegated to
 * ItemHolderTools with an OfflineRunnable.
 */
package com.cybezo.file.folderlist.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.file.R;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.widget.view.AutoFitPathTextView;

public class RecentInfoHolder extends BaseItemHolder {
    public ImageView thumbView;
    public ImageView antiVirusView;
    public ImageView downloadTagView;
    public TextView nameView;
    public AutoFitPathTextView pathView;
    private RecentItem currentItem;
    public Context context;

    public RecentInfoHolder(View itemView) {
        super(itemView);
        // The context is taken from the item view, unlike FileInfoHolder, which receives it in its
        // constructor.
        context = itemView.getContext();
        thumbView = (ImageView) itemView.findViewById(R.id.album_thumb);
        nameView = (TextView) itemView.findViewById(R.id.album_name);
        pathView = (AutoFitPathTextView) itemView.findViewById(R.id.album_path);
        downloadTagView = (ImageView) itemView.findViewById(R.id.iv_download_tag);
        antiVirusView = (ImageView) itemView.findViewById(R.id.iv_anti_virus);
    }

    public void bindItem(RecentItem item) {
        currentItem = item;
        // A null item is stored and the method returns before any view or permission update.
        if (item == null) return;
        ItemHolderTools.setItemName(context, item.getFileItem(), nameView);
        ItemHolderTools.setItemThumb(context, item.getFileItem(), thumbView, PermissionsManager.isPermissionMissing(item.getFileItem()));
        ItemHolderTools.bindItemPath(context, item.getFileItem(), pathView, PermissionsManager.isPermissionMissing(item.getFileItem()));
        // The anti-virus view here follows the file's is_encrypted flag and nothing else.
        antiVirusView.setVisibility(item.getFileItem().is_encrypted ? View.VISIBLE : View.GONE);
        // Runs after currentItem is set, because the override reads the stored item's permissions.
        setPermissionState(true);
    }

    @Override
    public void setPermissionState(boolean isVisible) {
        super.setPermissionState(isVisible);
        if (isVisible) {
            // Here the enabled state depends only on the preview permission of the stored
            // RecentItem's file item.
            setItemEnabled(PermissionsManager.canPreview(currentItem.getFileItem().parsePermissions()));
        }
    }

    @Override
    public Object getBindData() {
        // Returns the RecentItem, not its wrapped file item.
        return getItem();
    }

    public RecentItem getItem() {
        return currentItem;
    }

    public void bindOffline(BaseItem item, UserInfo user, OfflineRunnable runnable) {
        if (downloadTagView != null) {
            ItemHolderTools.bindOfflineTag(context, user, item, downloadTagView, runnable);
        }
    }
}
