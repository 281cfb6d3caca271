/*
 * Binds one approval item to a list row: the name, the size and the thumbnail are drawn through
 * ItemHolderTools, and a version label is shown only when the version is positive. The reviewId
 * given to the constructor is passed on to the thumbnail call for every row.
 */
package com.cybezo.process.approval.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.service.permission.PermissionsManager

class ApprovalItemDelegate(private val context: Context, private val reviewId: Long) : ListAdapterDelegate<ApprovalItem>() {
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_approval_item, parent, false)
        return ViewHolder(layout)
    }

    /**
     * The holder is cast with no check, so it must come from this delegate's onCreateViewHolder.
     * Payloads are ignored, so every bind redraws the whole row.
     */
    override fun onBindViewHolder(data: ApprovalItem, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bind(data)
    }

    private inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        @ViewBind(id = R.id.iv_thumb)
        lateinit var ivThumb: ImageView
        @ViewBind(id = R.id.tv_name)
        lateinit var tvName: TextView
        @ViewBind(id = R.id.tv_size)
        lateinit var tvSize: TextView
        @ViewBind(id = R.id.tv_version)
        lateinit var tvVersion: TextView

        /**
         * The fields are lateinit, and nothing else in this class assigns them. ViewBinder.bind
         * must fill them here before bind() reads them.
         */
        init {
            ViewBinder.bind(this, v)
        }

        fun bind(itemData: ApprovalItem) {
            ItemHolderTools.setItemName(context, itemData.item, tvName)
            // The missing-permission flag is worked out again for the thumbnail call below, so
            // size and thumbnail are each given their own result.
            ItemHolderTools.setItemSize(context, itemData.item, tvSize, PermissionsManager.isPermissionMissing(itemData.item))
            ItemHolderTools.setItemThumb(context, itemData.item, ivThumb, reviewId, PermissionsManager.isPermissionMissing(itemData.item))

            // Visibility is set in both branches because holders are recycled. A row with version
            // 0 or less must hide a label left over from an earlier row. For example, version 3
            // shows "V3" and version 0 hides the label.
            if (itemData.version <= 0) {
                tvVersion.visibility = View.GONE
            } else {
                tvVersion.visibility = View.VISIBLE
                tvVersion.text = "V" + itemData.version
            }
        }
    }

}
