/*
 * Builds cache file paths and names for offline copies, and maps an item's preview category to the
 * category it is stored under offline. OfflineHelper uses getPreviewCategory to set a record's
 * kind.
 */
package com.cybezo.io.offline;

import com.cybezo.io.hd.HDUtils;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.File;

public class OfflineUtils {
    public static final String OFFLINE_CACHE_DIR = CybezoFileCache.getOfflineCacheDir();

    public static String getCachePath(FileItem fileItem, PreviewType.Category category) {
        return OFFLINE_CACHE_DIR + "/"+getCacheFileName(fileItem,category);
    }

    public static String getCacheFileName(FileItem fileItem, PreviewType.Category category) {
        if(category == PreviewType.Category.pdf || category == PreviewType.Category.pdf_enc){
            return fileItem.getItemId() + "_" + category.name() + "_" + fileItem.getFile_version_key();
        }
        // Apart from PDFs, items that support HD get a leading underscore, so the HD and regular
        // copies of one item with the same category and version get different names. PDF names
        // never get the prefix.
        return (isHdItem(fileItem) ? "_" : "") + fileItem.getItemId() + "_" + category.name() + "_" + fileItem.getFile_version_key();
    }

    private static boolean isHdItem(FileItem fileItem) {
        return HDUtils.INSTANCE.isHDSupported(fileItem);
    }

    /**
     * Both PDF categories map to pdf_enc, so PDFs are always stored under the encrypted category.
     * Video, audio and unknown categories pass through unchanged.
     */
    public static PreviewType.Category getPreviewCategory(FileItem fileItem) {
        PreviewType.Category category = PreviewType.Category.value2Category(fileItem.getPreview_category());
        if (category.equals(PreviewType.Category.pdf) || category.equals(PreviewType.Category.pdf_enc)) {
            return PreviewType.Category.pdf_enc;
        } else if (category.equals(PreviewType.Category.video)) {
            return PreviewType.Category.video;
        } else if (category.equals(PreviewType.Category.audio)) {
            return PreviewType.Category.audio;
        } else if (category.equals(PreviewType.Category.image) || category.equals(PreviewType.Category.image_1024)) {
            // Image items use the category of an existing cached HD image if there is one.
            // Otherwise they fall back to image_1024, even when the source was plain image.
            if (HDUtils.INSTANCE.hasCachedImage(fileItem))
                return HDUtils.INSTANCE.getCachedPreviewCategory(fileItem);
            return PreviewType.Category.image_1024;
        } else
            return category;
    }


    public static String joinPath(String parent, String sub) {
        return parent + File.separator + sub;
    }
}
