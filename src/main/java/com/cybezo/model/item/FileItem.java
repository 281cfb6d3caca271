/*
 * Models a file entry on top of BaseItem, adding preview, thumbnail, version, comment-count, lock
 * and sensitive-content-detection state. update merges another FileItem's fields into this object
 * after the base fields are copied. The sensitivity checks combine detect_status with the current
 * user's settings from AppDataCache, so sharing is forbidden while detection runs or after it
 * marks the file invalid. hashCode is computed once from id and isFolder and then cached.
 */
package com.cybezo.model.item;

import com.zenverel.annotation.Entity;
import com.zenverel.annotation.Ignore;
import com.cybezo.ext.utils.CalUtils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.json.JSONIgnore;
import com.google.gson.annotations.SerializedName;

@Entity
public class FileItem extends BaseItem {
    private static final long serialVersionUID = 3819865892732741007L;
    @Deprecated
    protected String extension_category;
    private String preview_category;
    protected String file_version_key;
    private boolean small_thumbnail_generated = false;
    private boolean median_thumbnail_generated = false;
    private boolean is_deleted;

    private int comments_count = 0;

    public boolean is_dynamic_preview_category;


    public String detect_status;


    /**
     * True only when detect_status is exactly "detecting" and the current user has sensitive-info
     * detection enabled; with detection turned off, the status is ignored.
     */
    public boolean isSensitiveDetecting() {
        boolean sensitiveInfoDetectEnabled = AppDataCache.getUserInfo().isSensitiveInfoDetectEnabled();
        return "detecting".equals(detect_status) && sensitiveInfoDetectEnabled;
    }

    public boolean isSensitiveInvalid() {
        boolean sensitiveInfoDetectEnabled = AppDataCache.getUserInfo().isSensitiveInfoDetectEnabled();
        return "detect_invalid".equals(detect_status) && sensitiveInfoDetectEnabled;
    }

    /**
     * 是否可以锁定
     */
    @SerializedName("lock_enable")
    public boolean lockEnable;
    /**
     * 解锁权限，默认不支持
     */
    @SerializedName("unlock_permit")
    public boolean unlockPermit;


    /**
     * Copies only when item is a FileItem; for any other BaseItem just the base fields change.
     * version and previewStatus are not among the copied fields.
     */
    @Override
    public void update(BaseItem item) {
        super.update(item);
        if (item instanceof FileItem) {
            FileItem fileItem = (FileItem) item;
            this.extension_category = fileItem.extension_category;
            this.preview_category = fileItem.preview_category;
            this.file_version_key = fileItem.file_version_key;
            this.small_thumbnail_generated = fileItem.small_thumbnail_generated;
            this.median_thumbnail_generated = fileItem.median_thumbnail_generated;
            this.is_deleted = fileItem.is_deleted;
            this.comments_count = fileItem.comments_count;
            this.is_dynamic_preview_category = fileItem.is_dynamic_preview_category;
            this.is_online_collab_edit_enable = fileItem.is_online_collab_edit_enable;
            this.detect_status = fileItem.detect_status;
            this.lockEnable = fileItem.lockEnable;
            this.unlockPermit = fileItem.unlockPermit;
        }
    }

    /**
     * Adds the two detection states to the base rule, so a file still being checked or found
     * invalid cannot be shared.
     */
    @Override
    public boolean isShareForbidden() {
        return super.isShareForbidden() || isSensitiveDetecting() || isSensitiveInvalid();
    }


    public void setExtension_category(String extension_category) {
        this.extension_category = extension_category;
    }

    public void setPreview_category(String preview_category) {
        this.preview_category = preview_category;
    }

    public void setFile_version_key(String file_version_key) {
        this.file_version_key = file_version_key;
    }

    public void setSmall_thumbnail_generated(boolean small_thumbnail_generated) {
        this.small_thumbnail_generated = small_thumbnail_generated;
    }

    public void setMedian_thumbnail_generated(boolean median_thumbnail_generated) {
        this.median_thumbnail_generated = median_thumbnail_generated;
    }

    public void set_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public String getExtension_category() {
        return extension_category;
    }

    public String getPreview_category() {
        return preview_category;
    }

    public String getFile_version_key() {
        return file_version_key;
    }

    public boolean isSmall_thumbnail_generated() {
        return small_thumbnail_generated;
    }

    public boolean isMedian_thumbnail_generated() {
        return median_thumbnail_generated;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public int getComments_count() {
        return comments_count;
    }

    public long version;

    /**
     * Excluded from JSON handling and from the entity table by its annotations.
     */
    @JSONIgnore
    @com.zenverel.annotation.Ignore
    public PreviewType.PreviewStatusResponse previewStatus;

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Zero means not yet computed; volatile makes a stored value visible to other threads, and a
     * race at worst computes the same value twice.
     */
    @com.zenverel.annotation.Ignore
    private volatile int hashCode = 0;

    /**
     * Uses only id and isFolder: for a file with id 5, result = 31 * (31 * 17 + hashLong(5)) +
     * hashBoolean(false). A computed value of 0 is recomputed on each call.
     */
    @Override
    public int hashCode() {
        if (hashCode == 0) {
            int result = 17;
            result = 31 * result + CalUtils.hashLong(id);
            result = 31 * result + CalUtils.hashBoolean(isFolder());
            return hashCode = result;
        } else {
            return hashCode;
        }
    }
}
