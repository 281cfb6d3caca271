/*
 * Opens the preview screens by building an Intent whose Bundle carries the file under fixed keys
 * such as "ItemInfo", "getFormLibrary", "ItemLists" and "review_id", then starting it for a
 * result. The methods differ in the activity they target (PreviewBrowserActivity, CoEditActivity
 * or SimpleBrowserActivity) and in which keys they fill.
 */
package com.cybezo.file.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.service.preview.IPreviewService

/**
 * Registered with ARouter under this path, so callers can reach it through IPreviewService by
 * route rather than by class.
 */
@Route(path = "/preview/service/PreviewService")
class PreviewService : IPreviewService {

    /**
     * Nothing is set up here; every method works only from its arguments.
     */
    override fun init(context: Context?) {

    }

    override fun previewFileWithOptions(context: Activity, current: FileItem, formLibrary: Boolean, itemList: ArrayList<FileItem>?, fromCreateClick: Boolean) {
        var intent = Intent(context, PreviewBrowserActivity::class.java)
        // Files that can be edited online open in the co-editing page instead
        if (current.onlineEdit(context) > 10) {
            intent = Intent(context, CoEditActivity::class.java)
            if (fromCreateClick) {
                intent.putExtra("fromCreateClick", fromCreateClick)
            }
        }

        val bundle = Bundle()
        bundle.putSerializable("ItemInfo", current)
        // Dynamic-preview items without a preview status always get getFormLibrary false and no
        // ItemLists, whatever formLibrary says.
        if (current.is_dynamic_preview_category && current.previewStatus == null) {
            bundle.putBoolean("getFormLibrary", false)
        } else {
            bundle.putBoolean("getFormLibrary", formLibrary)
            // ItemLists goes in only when formLibrary is false, and then even a null itemList is
            // written under the key.
            if (!formLibrary)
                bundle.putSerializable("ItemLists", itemList)
        }

        intent.putExtras(bundle)
        // Request code 6 is shared by every method except previewItem, so the caller's result
        // handling sees one code for all these screens.
        context.startActivityForResult(intent, 6)
    }

    override fun previewFile(context: Activity, item: FileItem, formLibrary: Boolean, itemList: ArrayList<FileItem>?) {
        val intent = Intent(context, SimpleBrowserActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("ItemInfo", item)
        bundle.putBoolean("getFormLibrary", formLibrary)
        // Unlike previewFileWithOptions, this method leaves a null itemList out of the Bundle.
        if (!formLibrary && itemList != null) {
            bundle.putSerializable("ItemLists", itemList)
        }
        intent.putExtras(bundle)
        context.startActivityForResult(intent, 6)

    }

    override fun previewFileAtPosition(context: Activity, item: FileItem, itemList: ArrayList<FileItem>?, reviewId: Long) {
        val intent = Intent(context, SimpleBrowserActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("ItemInfo", item)
        if (itemList != null)
            bundle.putSerializable("ItemLists", itemList)
        // The review id travels with the item, and getFormLibrary is fixed to false whatever the
        // caller wants.
        bundle.putLong("review_id", reviewId)
        bundle.putBoolean("getFormLibrary", false)

        intent.putExtras(bundle)
        context.startActivityForResult(intent, 6)
    }

    override fun previewReviewFile(pageInterface: BasePageInterface, reviewId: Long, reviewFileItem: ReviewFileItem) {
        val intent = Intent(pageInterface.context, SimpleBrowserActivity::class.java)
        val bundle = Bundle()
        // ItemInfo holds the converted item while review_item keeps the original ReviewFileItem,
        // so the receiver gets both forms.
        bundle.putSerializable("ItemInfo", reviewFileItem.convertToReviewFileItem())
        bundle.putLong("review_id", reviewId)
        bundle.putSerializable("review_item", reviewFileItem)
        bundle.putBoolean("getFormLibrary", false)

        intent.putExtras(bundle)
        pageInterface.startActivityForResult(intent, 6)
    }

    override fun previewFileInPage(pageInterface: BasePageInterface, item: FileItem) {
        val intent = Intent(pageInterface.context, PreviewBrowserActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("ItemInfo", item)
        bundle.putBoolean("getFormLibrary", false)
        intent.putExtras(bundle)
        pageInterface.startActivityForResult(intent, 6)
    }

    override fun previewVersion(context: Activity, fileVersion: DataTypes.FileVersion) {
        val intent = Intent(context, SimpleBrowserActivity::class.java)
        val bundle = Bundle()
        // A version preview sends no ItemInfo; the version object goes under FileOriginVersion
        // instead.
        bundle.putSerializable("FileOriginVersion", fileVersion)
        bundle.putBoolean("getFormLibrary", false)
        intent.putExtras(bundle)
        context.startActivityForResult(intent, 6)
    }

    override fun previewItem(context: BasePageInterface, item: BaseItem, itemList: ArrayList<FileItem>?, preview: Boolean) {
        val intent: Intent
        if (preview) {
            intent = Intent(context.context, PreviewBrowserActivity::class.java)
        } else {
            intent = Intent(context.context, SimpleBrowserActivity::class.java)
        }
        val bundle = Bundle()
        bundle.putSerializable("ItemInfo", item)
        // An empty list is dropped just like a null one.
        if (itemList != null && itemList.isNotEmpty()) {
            bundle.putSerializable("ItemLists", itemList)
        }
        bundle.putBoolean("getFormLibrary", false)
        intent.putExtras(bundle)
        // Results from this method come back with request code 33, not 6.
        context.startActivityForResult(intent, 33)
    }
}
