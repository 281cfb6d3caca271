/*
 * View callbacks for review files: full and tiny file lists, version changes and the
 * server-confirmed current version. Every method has an empty default body, so implementers
 * override only the ones they need.
 */
package com.cybezo.process.review.view

import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.TinyFileItem

/**
 * 文件
 */
interface IReviewFileView {

    fun showFiles(fileItems: List<ReviewFileItem>, isRefresh: Boolean) {

    }

    fun showVersionChange(isReverse: Boolean, oldVersionFile: ReviewFileItem, newVersionFile: ReviewFileItem) {

    }

    fun showFileList(fileItems: List<ReviewFileItem>) {

    }

    fun showTinyFiles(fileItems: List<TinyFileItem>) {

    }

    /**
     * The server confirmed the current version of the file.
     */
    fun onCurrentVersionChanged(fileItem: ReviewFileItem) {

    }
}
