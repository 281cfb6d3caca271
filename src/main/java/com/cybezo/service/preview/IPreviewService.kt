/*
 * ARouter service, found at PATH, with entry points for previewing a file version, a file, a
 * review file or any item. Some start from an Activity and others from a BasePageInterface page.
 * Four of the seven take an optional list of files to preview alongside the chosen one.
 */
package com.cybezo.service.preview

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem

import java.util.ArrayList

interface IPreviewService : IProvider {

    companion object {
        const val PATH: String = "/preview/service/PreviewService"
    }

    fun previewVersion(activity: Activity, version: DataTypes.FileVersion);
    fun previewFileAtPosition(activity: Activity, file: FileItem, previewFiles: ArrayList<FileItem>?, currentPosition: Long)
    fun previewFile(activity: Activity, file: FileItem, isNeedRefreshDetail: Boolean, previewFiles: ArrayList<FileItem>?)
    /**
     * Takes the same arguments as previewFile plus a flag for the search engine.
     */
    fun previewFileWithOptions(activity: Activity, file: FileItem, isNeedRefreshDetail: Boolean, previewFiles: ArrayList<FileItem>?, isNeedSearchEngine: Boolean)
    /**
     * The review file is passed together with the process_id it belongs to.
     */
    fun previewReviewFile(p: BasePageInterface, process_id: Long, file: ReviewFileItem)
    fun previewItem(p: BasePageInterface, item: BaseItem, previewFiles: ArrayList<FileItem>?, isNeedRefreshDetail: Boolean)
    fun previewFileInPage(p: BasePageInterface, file: FileItem)
}
