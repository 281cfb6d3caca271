/*
 * Tells whether a high-definition image of a file exists locally, either in the preview cache or
 * in offline storage, at 2048 or original size. Every file check first needs HDSupportService to
 * report support for the file's version key, so without it every check returns false.
 * getPreviewCategory prefers the cache over offline storage, and each location prefers 2048 over
 * original size.
 */
package com.cybezo.io.hd

import com.cybezo.ext.utils.SystemHelper
import com.cybezo.io.offline.OfflineUtils
import com.cybezo.io.preview.PreviewUtils
import com.cybezo.model.coredata.HDSupportService
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.HDSupport
import com.cybezo.model.item.PreviewType

object HDUtils {
    fun isHDSupported(fileItem: FileItem): Boolean {
        // Support is stored per file version key, so a new version of the same file needs its own
        // entry.
        return HDSupportService.hasHDSupport(fileItem.file_version_key)
    }

    fun saveHDSupport(hdSupport: HDSupport) {
        HDSupportService.replace(hdSupport)
    }

    fun removeHDSupport(version_key: String) {
        HDSupportService.remove(version_key)
    }

    fun hasAnyHDImage(fileItem: FileItem): Boolean {
        // The cache is checked first; `||` skips the offline checks once a cached copy is found.
        return hasCachedImage(fileItem) || hasOfflineImage(fileItem)
    }

    fun hasCachedImage(fileItem: FileItem): Boolean {
        return hasCached2048File(fileItem) || hasCachedOriginalFile(fileItem)
    }

    fun getCachedPreviewCategory(fileItem: FileItem): PreviewType.Category? {
        // When both sizes are cached, image_2048 wins.
        return if (hasCached2048File(fileItem)) {
            PreviewType.Category.image_2048
        } else if (hasCachedOriginalFile(fileItem)) {
            PreviewType.Category.image_originalsize
        } else {
            null
        }
    }

    fun getOfflinePreviewCategory(fileItem: FileItem): PreviewType.Category? {
        return if (hasOffline2048File(fileItem)) {
            PreviewType.Category.image_2048
        } else if (hasOfflineOriginalFile(fileItem)) {
            PreviewType.Category.image_originalsize
        } else {
            null
        }
    }

    fun getPreviewCategory(fileItem: FileItem): PreviewType.Category? {
        return if (hasAnyHDImage(fileItem)) {
            // hasAnyHDImage ensures one side is non-null; cache wins, e.g. offline 2048 plus
            // cached original gives image_originalsize.
            getCachedPreviewCategory(fileItem) ?: getOfflinePreviewCategory(fileItem)
        } else {
            null
        }
    }

    private fun hasOfflineImage(item: FileItem): Boolean {
        return hasOffline2048File(item) || hasOfflineOriginalFile(item)
    }

    private fun hasCached2048File(item: FileItem): Boolean {
        if (!isHDSupported(item)) {
            return false
        }
        val cacheFileName = OfflineUtils.getCacheFileName(item, PreviewType.Category.image_2048)
        // Cache copies are found by joining PREVIEW_CACHE_DIR with OfflineUtils' file name, while
        // offline copies use OfflineUtils' full path.
        return SystemHelper.fileExists(String.format("%s/%s", PreviewUtils.PREVIEW_CACHE_DIR, cacheFileName))
    }

    private fun hasOffline2048File(item: FileItem): Boolean {
        return if (!isHDSupported(item)) {
            false
        } else SystemHelper.fileExists(OfflineUtils.getCachePath(item, PreviewType.Category.image_2048))
    }

    private fun hasCachedOriginalFile(item: FileItem): Boolean {
        if (!isHDSupported(item)) {
            return false
        }
        val cacheFileName = OfflineUtils.getCacheFileName(item, PreviewType.Category.image_originalsize)
        return SystemHelper.fileExists(String.format("%s/%s", PreviewUtils.PREVIEW_CACHE_DIR, cacheFileName))
    }

    private fun hasOfflineOriginalFile(item: FileItem): Boolean {
        return if (!isHDSupported(item)) {
            false
        } else SystemHelper.fileExists(OfflineUtils.getCachePath(item, PreviewType.Category.image_originalsize))
    }
}
