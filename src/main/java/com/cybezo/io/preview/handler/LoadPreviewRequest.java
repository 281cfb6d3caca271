/*
 * Describes one preview load: the file, whether it is a specific file version, a review copy or a
 * plain preview, and the preview category to fetch. Requests are made only through Builder, which
 * fills the fields and, if no category was set, resolves one in build() from the dynamic category
 * table, the local offline copy, network state and the item's own preview category. Equality and
 * hashing go through a string key built from file id, version key, category and mode, so requests
 * with the same key are interchangeable in maps and sets. The is* methods classify the resolved
 * category for the handlers.
 */
package com.cybezo.io.preview.handler;

import android.text.TextUtils;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.hd.HDUtils;
import com.cybezo.io.preview.dynamic.DynamicPreviewManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.net.monitor.NetworkMonitor;

import java.io.Serializable;

public class LoadPreviewRequest implements Serializable {
    private static final long serialVersionUID = -1550949496695626026L;

    private FileItem fileItem;
    private boolean originFile;
    private DataTypes.FileVersion fileVersion;
    /**
     * Stays -1 until setReviewId is called; it only appears in the key when reviewFile is true.
     */
    private long reviewId = -1;
    private PreviewType.Category kind;
    /**
     * Cleared by setFileVersion, by setReviewId and by tryGetOnlineKind once the dynamic online
     * path is chosen; when false, isOfflineMode returns false and MediaPreviewHandler skips the
     * local offline copy.
     */
    private boolean careOffline = true;
    //是否走动态拉取预览地址接口
    private boolean dynamicEnabled = true;
    /**
     * Set when the request object is created, which is Builder construction; OnlinePreviewHandler
     * subtracts it from the current time to report how long a WPS preview took.
     */
    private final long timestamp = System.currentTimeMillis();

    public long getTimestamp() {
        return timestamp;
    }

    public long getFileId() {
        return fileItem.id;
    }

    public DataTypes.FileVersion getFileVersion() {
        return fileVersion;
    }

    public String getFileVersionKey() {
        return fileItem.getFile_version_key();
    }

    public String getFileName() {
        return fileItem.name;
    }

    /**
     * The key is the toString output, and equals and hashCode both depend on it.
     */
    public String toKey() {
        return toString();
    }

    public PreviewType.Category getKind() {
        return kind;
    }

    public void setKind(PreviewType.Category kind) {
        this.kind = kind;
    }

    private static final String ORIGIN_PREFIX = "origin:";
    private static final String REVIEW_PREFIX = "review:";
    private static final String PREVIEW_PREFIX = "preview:";

    /**
     * Origin takes precedence over review, so a request with both a file version and a review id
     * gets the origin: prefix and no review id in its key.
     */
    private String keyPrefix() {
        if (originFile) {
            return ORIGIN_PREFIX;
        } else if (reviewFile) {
            return REVIEW_PREFIX;
        } else {
            return PREVIEW_PREFIX;
        }
    }

    @Override
    public int hashCode() {
        return toKey().hashCode();
    }

    @Override
    public String toString() {
        // Example: file id 42, version key abc and kind pdf_enc give 42_abc_pdf_enc; with a null
        // kind the last part is empty, giving 42_abc_.
        StringBuilder innerKeyBuilder = new StringBuilder();
        innerKeyBuilder.append(getFileId()).append("_").append(getFileVersionKey()).append("_").append(kind == null ? "" : kind.name());

        StringBuilder keyBuilder = new StringBuilder(keyPrefix());
        // Example: the same file as version id 7 yields origin:42_abc_pdf_encoriginFile_7, as
        // review 5 yields review:42_abc_pdf_encreviewFile_5, and as a plain preview yields
        // preview:42_abc_pdf_enc. fileVersion is non-null here because originFile is only set by
        // setFileVersion with a non-null version.
        if (originFile) {
            keyBuilder.append(innerKeyBuilder.toString()).append("originFile").append("_").append(fileVersion.id);
        } else if (reviewFile) {
            keyBuilder.append(innerKeyBuilder.toString()).append("reviewFile").append("_").append(reviewId);

        } else {
            keyBuilder.append(innerKeyBuilder.toString());
        }
        return keyBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Fields outside the key, such as timestamp, careOffline and dynamicEnabled, do not affect
        // equality.
        if (obj instanceof LoadPreviewRequest) {
            return toKey().equals(((LoadPreviewRequest) obj).toKey());
        }
        return false;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public boolean isOriginFile() {
        return originFile;
    }

    public boolean isReviewFile() {
        return reviewFile;
    }

    public long getReviewId() {
        return reviewId;
    }

    public boolean isCareOffline() {
        return careOffline;
    }

    /**
     * Set only by Builder.setReviewId; selects the review prefix and key suffix unless originFile
     * is also set.
     */
    private boolean reviewFile;


    /**
     * Private so that requests come only from Builder.
     */
    private LoadPreviewRequest() {

    }

    /**
     * 解析默认预览分类：开启动态拉取且拿到可用的动态分类时走动态分类，否则按文件自身的预览分类
     */
    private PreviewType.Category resolveCategory() {
        String name = fileItem.name;
        String dynamicCategory = DynamicPreviewManager.INSTANCE.getPreviewCategory(name);

        // The dynamic path needs all three: dynamic lookups enabled, a non-empty category for this
        // file name, and that category enabled in the manager.
        if (dynamicEnabled && !TextUtils.isEmpty(dynamicCategory) && DynamicPreviewManager.INSTANCE.isPreviewEnabled(dynamicCategory)) {//dynamic拉取
            if (careOffline) {//判断是否属于离线
                NewOfflineItem item = NewOfflineItemService.instance().queryByFileId(fileItem.getItemId());
                // A file counts as downloaded only if an offline record exists, its saved path is
                // non-empty and the file is present on disk.
                boolean downloadedOffline = item != null && !TextUtils.isEmpty(item.fileSaveIn) && SystemHelper.fileExists(item.fileSaveIn);
                if (!downloadedOffline) {//不在离线列表中
                    return tryGetOnlineKind(dynamicCategory);
                } else {//在离线列表   有网动态拉取
                    // A downloaded file with no network falls back to the item's own category;
                    // with a connection the dynamic category is used.
                    if (!NetworkMonitor.INSTANCE.isConnected()) {
                        return categoryFromItem(fileItem);
                    }
                    return tryGetOnlineKind(dynamicCategory);
                }
            } else {//在线选择  动态拉取
                return tryGetOnlineKind(dynamicCategory);
            }
        } else {// 老方案
            // On this path every branch returns the item's own category, whatever the offline
            // state.
            if (careOffline) {//判断是否属于离线
                NewOfflineItem item = NewOfflineItemService.instance().queryByFileId(fileItem.getItemId());
                boolean downloadedOffline = item != null && !TextUtils.isEmpty(item.fileSaveIn) && SystemHelper.fileExists(item.fileSaveIn);
                if (downloadedOffline) {//在离线列表中
                    return categoryFromItem(fileItem);
                } else {//不在离线列表中
                    return categoryFromItem(fileItem);
                }
            } else {//在线选择
                return categoryFromItem(fileItem);
            }
        }

    }

    private PreviewType.Category tryGetOnlineKind(String dynamicCategory){
        try {
            PreviewType.Category category = PreviewType.Category.value2Category(dynamicCategory);
            // Turning off careOffline here makes isOfflineMode return false and makes the handlers
            // load from the server rather than the offline copy.
            careOffline = false;//走了在线，免去后面的筛选
            return category;
        } catch (Exception e) {
            e.printStackTrace();
            return categoryFromItem(fileItem);
        }
    }

    private PreviewType.Category categoryFromItem(FileItem item) {
        String strKind = item.getPreview_category();
        // Items with no preview category default to pdf_enc.
        if (strKind == null) {
            return PreviewType.Category.pdf_enc;
        }
        PreviewType.Category resultKind = PreviewType.Category.value2Category(strKind);
        // pdf becomes pdf_enc; video, audio and compress keep the parsed value, and any other
        // category is returned as parsed.
        if (resultKind.equals(PreviewType.Category.pdf) || resultKind.equals(PreviewType.Category.pdf_enc)) {
            resultKind = PreviewType.Category.pdf_enc;
        } else if (resultKind.equals(PreviewType.Category.video)) {
            resultKind = PreviewType.Category.video;
        } else if (resultKind.equals(PreviewType.Category.audio)) {
            resultKind = PreviewType.Category.audio;
        } else if (resultKind.equals(PreviewType.Category.image) || resultKind.equals(PreviewType.Category.image_1024)) {
            // Images use the HD category chosen by HDUtils when the item has any HD image,
            // otherwise image_1024.
            boolean hasAnyHDImage = HDUtils.INSTANCE.hasAnyHDImage(item);
            resultKind = hasAnyHDImage ? HDUtils.INSTANCE.getPreviewCategory(item) : PreviewType.Category.image_1024;
        } else if (resultKind.equals(PreviewType.Category.compress)) {
            resultKind = PreviewType.Category.compress;
        }
        return resultKind;
    }

    /**
     * These checks call kind.name(), so they rely on kind having been set by setKind or build().
     */
    public boolean isPicture() {
        return CybezoFileCache.isPictureItem(kind.name());
    }

    public boolean isVideo() {
        return CybezoFileCache.isVideoItem(kind.name());
    }

    public boolean isAudio() {
        return CybezoFileCache.isAudioItem(kind.name());
    }

    public boolean isWeb() {
        // Names ending in .ngm count as web regardless of kind.
        if (fileItem.name.endsWith(".ngm")) {
            return true;
        }
        return CybezoFileCache.isWebItem(kind.name());
    }

    public boolean isZip() {
        return CybezoFileCache.isZipItem(kind.name());
    }


    public boolean isPPT() {
        // Only pdf-type categories can be PPT; the suffix is read from the version's name when a
        // version is set, else from the item's name.
        if (CybezoFileCache.isPdfItem(kind.name())) {
            if (fileVersion != null) {
                return CybezoFileCache.isPPTSuffix(fileVersion.name);
            } else {
                return CybezoFileCache.isPPTSuffix(fileItem.name);
            }

        }
        return false;
    }

    //判断是否pdf
    public boolean isPdf() {
        return CybezoFileCache.isPdfItem(kind.name());
    }

    public boolean isWps() {
        return PreviewType.Category.wps.name().equals(kind.name());
    }

    public boolean isOfflineMode() {
        // Offline mode needs careOffline still set and an offline record whose saved file exists.
        if (!isCareOffline()) {
            return false;
        } else {
            NewOfflineItem item = NewOfflineItemService.instance().queryByFileId(getFileItem().getItemId());
            return item != null && SystemHelper.fileExists(item.fileSaveIn);
        }
    }

    /**
     * Builds one request in place; build returns that same object, so setter calls on the builder
     * after build change the returned request.
     */
    public static class Builder {
        private LoadPreviewRequest params;

        /**
         * fileItem must be non-null, since the key, the name getters and category resolution all
         * dereference it.
         */
        public Builder(FileItem fileItem) {
            params = new LoadPreviewRequest();
            params.fileItem = fileItem;
        }

        /**
         * 是否和离线库对比是否存在
         *
         * @param careOffline 默认true
         */
        public Builder setCareOffline(boolean careOffline) {
            params.careOffline = careOffline;
            return this;
        }

        /**
         * 是否走服务端动态拉取预览地址，仅在未调用 setKind 方法时生效；如果是false，则走老方案
         *
         * @param enabled 默认 true
         */
        public Builder setDynamicEnabled(boolean enabled) {
            params.dynamicEnabled = enabled;
            return this;
        }

        public Builder setFileVersion(DataTypes.FileVersion fileVersion) {
            if (fileVersion != null) {
                params.fileVersion = fileVersion;
                // The item is replaced by the version's converted item, so call this before
                // setKind, whose image and draw checks read fileItem. A null version leaves the
                // request unchanged.
                params.fileItem = fileVersion.convertItem();
                params.originFile = true;
                params.careOffline = false;
            }
            return this;
        }

        public Builder setReviewId(long reviewId) {
            params.reviewId = reviewId;
            // Review mode also turns off the offline lookup; if a file version is set too, origin
            // mode still wins in the key.
            params.reviewFile = true;
            params.careOffline = false;
            return this;
        }

        public Builder setKind(PreviewType.Category kind) {
            params.kind = kind;
            // Only plain image is remapped, to the HD category when any HD image exists or else to
            // image_1024.
            if (PreviewType.Category.image.equals(kind)) {//需要区分hd版本和1024版本
                boolean hasAnyHDImage = HDUtils.INSTANCE.hasAnyHDImage(params.fileItem);
                if (hasAnyHDImage) {
                    params.kind = HDUtils.INSTANCE.getPreviewCategory(params.fileItem);
                } else {
                    params.kind = PreviewType.Category.image_1024;
                }
            }
            // The coedit-to-drawEdit mapping checks the kind passed in, and only for items whose
            // own preview category is draw.
            if (TextUtils.equals(params.fileItem.getPreview_category(), PreviewType.Category.draw.toString())) {//共同编辑状态转化为绘画类型
                if (kind == PreviewType.Category.coedit) {
                    params.kind = PreviewType.Category.drawEdit;
                }
            }
            return this;
        }

        public LoadPreviewRequest build() {
            // Category resolution runs only when setKind was not called, which is why
            // setDynamicEnabled has no effect otherwise.
            if (params.kind == null) {
                boolean passwdUnzip;
                passwdUnzip = AppDataCache.getUserInfo().isUnZipOnlineEnabled();

                PreviewType.Category kind = params.resolveCategory();
                // If the user cannot unzip online, a resolved compress category becomes other.
                if (kind == PreviewType.Category.compress && !passwdUnzip) {
                    kind = PreviewType.Category.other;
                }
                params.kind = kind;
            }

            return params;
        }
    }

}
