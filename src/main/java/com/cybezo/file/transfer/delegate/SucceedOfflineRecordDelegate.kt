/*
 * Shows finished offline records in the transfer list. isForViewType claims only records in a
 * succeeded state, and onCreateViewHolder wraps a content ViewHolder in a SwipeViewHolder.
 * onBindItemViewHolder sets the swipe menu and listener on the wrapper first, then fills the
 * wrapped content holder with a thumbnail, a name and a line giving size and finish time.
 */
package com.cybezo.file.transfer.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.base.common.swipedelegate.SwipeViewHolder
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.file.transfer.holder.TransferSucceedRecordHolder
import com.cybezo.model.item.BaseItem
import com.cybezo.model.transfer.NewOfflineRecord
import com.cybezo.model.transfer.OfflineState
import com.cybezo.service.permission.PermissionsManager

class SucceedOfflineRecordDelegate(context: Context) : SucceedTransportItemDelegate<NewOfflineRecord>(context) {


    override fun isForViewType(item: Any): Boolean {
        return item is NewOfflineRecord && OfflineState.isSucceed(item.state)
    }

    override fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.transfer_succeed_item, group, false)
        val holder = ViewHolder(view, context)
        // The content holder is wrapped for swiping. Binding reaches it again through
        // contentHolder.
        return SwipeViewHolder(context, group, holder)
    }

    override fun onBindItemViewHolder(item: NewOfflineRecord, i: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast holds because onCreateViewHolder always returns a SwipeViewHolder.
        holder as SwipeViewHolder
        // The swipe menu is rebuilt from the item and its position on every bind.
        holder.setMenuItems(getSwipeMenu(item, i))
        if (swipeMenuListener != null) {
            holder.setOnSwipeMenuClickListener(item, swipeMenuListener)
        }
        var vh = holder.contentHolder as ViewHolder
        vh.bindRecord(item)
        vh.setDividerDrawable(dividerDrawable)
    }

    class ViewHolder(view: View, private val context: Context) : TransferSucceedRecordHolder(view) {
        fun bindRecord(record: NewOfflineRecord) {
            // The thumbnail is drawn with a flag saying whether PermissionsManager reports a
            // missing permission for the file.
            ItemHolderTools.setItemThumb(context, record.fileItem as BaseItem, iconView, PermissionsManager.isPermissionMissing(record.fileItem as BaseItem))
            nameView.text = record.fileItem.name
            // finishedTime is divided by 1000 before TimeUtils.formatTime, so 1,700,000 is passed
            // as 1,700; the size and the time are joined by the comma string.
            descView.text = SystemHelper.formatFileSize(record.total) + context.getString(R.string.comma) + context.getString(R.string.finished_at, TimeUtils.formatTime(context.resources, record.finishedTime / 1000))
        }
    }
}
