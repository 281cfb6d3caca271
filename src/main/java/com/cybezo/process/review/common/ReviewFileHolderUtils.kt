/*
 * Sets the thumbnail shown for a review file in an ImageView. When FileIconUtils says no thumbnail
 * should be shown, the view gets the file-type icon. Otherwise ImageLoaderHelper loads an image_64
 * preview with that icon as its placeholder, scoped by parent and item id when both are known and
 * by source_item_id otherwise.
 */
package com.cybezo.process.review.common

import android.content.Context
import android.widget.ImageView

import com.cybezo.base.baseutils.FileIconUtils
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper
import com.cybezo.model.item.PreviewType
import com.cybezo.model.process.review.ReviewFileItem

class ReviewFileHolderUtils {
    companion object {

        fun loadThumbnail(context: Context, ivThumb: ImageView, item: ReviewFileItem, parentId: Long) {
            // The file-type icon is both the no-thumbnail image and the loader's placeholder.
            val placeHolderId = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item.name))

            if (!FileIconUtils.shouldShowThumbnail(context, item.convertToReviewFileItem())) {
                ivThumb.setImageResource(placeHolderId)
                return
            }

            // Both ids must be zero or more to use the parent-scoped load; e.g. parentId -1 with
            // id 5 falls through to the source_item_id load.
            if (parentId >= 0 && item.id >= 0) {
                ImageLoaderHelper.getInstance(context).loadThumbnailWithParent(ivThumb, item.file_version_key, item.id, parentId
                        , PreviewType.Category.image_64, placeHolderId)

            } else {
                ImageLoaderHelper.getInstance(context).loadThumbnail(ivThumb, item.file_version_key, item.source_item_id,
                        PreviewType.Category.image_64, placeHolderId)

            }
        }

        fun showFileIcon(ivThumb: ImageView, item: ReviewFileItem) {
            ivThumb.setImageResource(ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item.name)))
        }
    }
}
