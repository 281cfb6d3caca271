/*
 * Shows upload records that have not succeeded, using the opposite of
 * SucceedUploadRecordDelegate's test, so each upload record matches exactly one of the two.
 * Binding fills the UploadRecordHolder and wires the row, state and close clicks to this record.
 */
package com.cybezo.file.transfer.delegate

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.R
import com.cybezo.file.transfer.holder.UploadRecordHolder
import com.cybezo.io.upload.UploadHelper
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.model.transfer.UploadState

class UploadRecordDelegate(private val context: Context) : ListAdapterDelegate<NewUploadRecord>() {
    /**
     * Loaded once per delegate and shared by every row it binds.
     */
    private var dividerDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2)

    override fun isForViewType(item: Any): Boolean {
        return item is NewUploadRecord && !UploadState.isSucceed(item.state)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.transfer_item, parent, false)
        return UploadRecordHolder(context, view)
    }

    override fun onBindViewHolder(item: NewUploadRecord, i: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        holder as UploadRecordHolder
        holder.bind(item)
        // The listeners are replaced on every bind, so a recycled holder acts on the item bound
        // last.
        holder.setOnItemClickListener(View.OnClickListener { view -> ItemClickAction(item)(view) })
        holder.setOnStateClickListener(View.OnClickListener { view -> ItemMoreAction(item)(view) })
        // Close cancels this record's upload through the shared UploadHelper instance.
        holder.setOnCloseClickListener(View.OnClickListener { UploadHelper.INSTANCE.cancel(item) })
        holder.setDividerDrawable(dividerDrawable!!)
    }
}
