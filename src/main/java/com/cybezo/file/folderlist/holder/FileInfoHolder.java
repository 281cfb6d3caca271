/*
 * Holds the views of a file or folder list row and fills them from a BaseItem. The bindItem
 * variants narrow down to bindItemFull, which stores the item and then sets name, date info,
 * thumbnail and tag labels through ItemHolderTools, each subject to a flag. The stored item is
 * also what setPermissionState uses to enable or disable the row and what getBindData returns. The
 * check box starts hidden and is shown by the selection methods. The offline download tag is
 * delegated to ItemHolderTools with an OfflineRunnable.
 */
package com.cybezo.file.folderlist.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.framework.view.ClipLabels;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.file.R;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;

import java.util.List;

public final class FileInfoHolder extends BaseItemHolder {
    public ImageView thumbView;
    public ImageView downloadTagView;
    private CheckBox checkBox;
    public TextView nameView, dateView;
    public ImageView antiVirusView;
    /**
     * Last item passed to bindItemFull. It is null before any bind or after binding null.
     */
    public BaseItem currentItem;
    private ClipLabels labelsView;
    private TextView fromView;
    public Context context;

    public FileInfoHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        thumbView = (ImageView) itemView.findViewById(R.id.album_thumb);
        antiVirusView = (ImageView) itemView.findViewById(R.id.iv_anti_virus);
        nameView = (TextView) itemView.findViewById(R.id.album_name);
        dateView = (TextView) itemView.findViewById(R.id.album_date);
        checkBox = (CheckBox) itemView.findViewById(R.id.radioSelected);
        downloadTagView = (ImageView) itemView.findViewById(R.id.iv_download_tag);
        labelsView = (ClipLabels) itemView.findViewById(R.id.label);
        fromView = (TextView) itemView.findViewById(R.id.tv_from);
        // The check box stays hidden until setCheckedWithListener or setCheckBoxVisible(true)
        // shows it.
        setCheckBoxVisible(false);
    }

    /**
     * Default binding shows tags, date and icon.
     */
    public void bindItem(BaseItem item) {
        bindItemFlags(item, true, false);
    }

    public void bindItemFlags(BaseItem item, boolean showTag, boolean hideDate) {
        bindItemFull(item, showTag, hideDate, false);
    }

    public void bindItemFull(BaseItem item, boolean showTag, boolean hideDate, boolean hideIcon) {
        // The item is stored before the null check, so binding null clears the stored item but
        // leaves the row's views as they were.
        currentItem = item;
        if (item == null) return;
        ItemHolderTools.setItemName(context, item, nameView);
        if (!hideDate) {
            // The permission-missing flag lets the info text reflect that the user lacks
            // permissions on this item.
            ItemHolderTools.setItemInfo(context, item, dateView, PermissionsManager.isPermissionMissing(item));
        }
        if (!hideIcon) {
            // Only FileItem and FolderItem get a thumbnail here; any other BaseItem subtype leaves
            // thumbView unchanged.
            if (item instanceof FileItem) {
                ItemHolderTools.setItemThumb(context, item, thumbView, PermissionsManager.isPermissionMissing(item));
            } else if (item instanceof FolderItem) {
                ItemHolderTools.setItemThumb(context, item, thumbView, PermissionsManager.isPermissionMissing(item));
            }
        }
        if (showTag) {
            bindTags(item.getTags());
        } else {
            // Passing null makes bindTags hide the labels view.
            bindTags((List<Tag>) null);
        }
    }

    public void setAntiVirusVisible(boolean show) {
        antiVirusView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A FileItem flagged as sensitive-invalid always shows the warning icon, even when show is
     * false. Otherwise the anti-virus icon follows show.
     */
    public void bindAntiVirus(BaseItem item, boolean show) {
        if (item instanceof FileItem && ((FileItem) item).isSensitiveInvalid()) {
            antiVirusView.setImageResource(R.drawable.vector_common_warn);
            antiVirusView.setVisibility(View.VISIBLE);
        } else {
            antiVirusView.setImageResource(R.drawable.vc_anti_virus);
            antiVirusView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPermissionState(boolean isVisible) {
        super.setPermissionState(isVisible);
        // The enabled state is only recomputed when isVisible is true. With no bound item the row
        // is simply enabled; otherwise it is enabled only if the item's parsed permissions allow
        // preview.
        if (isVisible) {
            if (currentItem == null) {
                setItemEnabled(true);
                return;
            }
            setItemEnabled(PermissionsManager.canPreview(currentItem.parsePermissions()));
        }
    }

    public void setLabelsVisible(boolean isVisible) {
        if (labelsView != null) {
            labelsView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public BaseItem getItem() {
        return currentItem;
    }

    //设置可选择，监听，初始选择
    public void setCheckedWithListener(boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        setCheckBoxVisible(true);
        if (checkBox != null) {
            // The listener is detached before setChecked so that restoring the state of a reused
            // row does not fire the previous row's listener; the new listener is attached
            // afterwards.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isChecked);
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setCheckBoxVisible(boolean isVisible) {
        if (checkBox != null) {
            checkBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    //切换
    public void toggleChecked() {
        // A click toggles the box and fires whatever listener setCheckedWithListener or setChecked
        // attached.
        if (checkBox != null)
            checkBox.performClick();
    }

    public void setSelectMode(boolean isSelectMode) {
        // All row views, including a null labels view, are handed to the base class, which applies
        // the select-mode appearance.
        applySelectMode(isSelectMode, thumbView, nameView, dateView, checkBox, downloadTagView, labelsView, fromView);
    }

    /**
     * In edit mode the check box is shown and the content view stops taking clicks, so taps go to
     * selection instead of opening the item.
     */
    public void setEditMode(boolean isEditMode) {
        if (checkBox != null)
            checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        if (contentView != null)
            contentView.setClickable(!isEditMode);
    }

    @Override
    public Object getBindData() {
        // The bound data is the current BaseItem, or null when nothing is bound.
        return getItem();
    }

    public void setDownloadTagVisible(boolean isVisible) {
        if (downloadTagView != null)
            downloadTagView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void bindOffline(BaseItem item, UserInfo user, OfflineRunnable runnable) {
        if (downloadTagView != null) {
            ItemHolderTools.bindOfflineTag(context, user, item, downloadTagView, runnable);
        }
    }

    /**
     * Labels are shown only for a non-empty tag list; null or empty hides the view. Layouts
     * without a labels view are ignored.
     */
    private void bindTags(List<Tag> tags) {
        if (labelsView != null) {
            if (tags != null && !tags.isEmpty()) {
                labelsView.setVisibility(View.VISIBLE);
                labelsView.setLabels(context, tags, false);
            } else {
                labelsView.setVisibility(View.GONE);
            }
        }
    }
}
