/*
 * Turns zip archive entries into list rows. onCreateViewHolder inflates a row, and MyViewHolder
 * looks up its views once. onBindViewHolder fills those views and hands over the divider, which
 * ListDividerItemDecoration reads back through getDividerDrawable. selectMode is checked on each
 * bind to decide whether the more button is shown and wired to itemClickListener, so changing it
 * affects only rows bound afterwards.
 */
package com.cybezo.file.preview.zip

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.model.FileType
import com.cybezo.model.zip.ZipInnerItem

class ZipInnerItemDelegate(val context: Context) : ListAdapterDelegate<ZipInnerItem>() {
    var itemClickListener: ItemClickListener<ZipInnerItem>? = null
    var selectMode: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return MyViewHolder(inflater.inflate(R.layout.layout_zip_inner_item, parent, false))
    }

    /**
     * Only MyViewHolder instances are bound; any other holder type is left untouched.
     */
    override fun onBindViewHolder(item: ZipInnerItem, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        if (holder is MyViewHolder) {
            holder.bindItem(item)
            holder.divider = dividerDrawable
            if (selectMode) {
                holder.moreView?.visibility = View.VISIBLE
                holder.moreView?.setOnClickListener {
                    // The lambda captures item and position as they were at this bind, and passes
                    // moreView as the clicked view.
                    itemClickListener?.onItemClick((holder as ZipInnerItemDelegate.MyViewHolder).moreView, item, position)
                }
            } else {
                holder.moreView?.visibility = View.GONE
            }
        }
    }

    /**
     * inflater and dividerDrawable are set during construction, so they are ready before any
     * create or bind call reads them.
     */
    val inflater = LayoutInflater.from(context)

    val dividerDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2)

    override fun getItemClass(): Class<*> = ZipInnerItem::class.java

    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!), ListDividerItemDecoration.DividerOperateInterface {
        var divider: Drawable? = null
        /**
         * Position is ignored: each row reports the drawable it was given at its last bind.
         */
        override fun getDividerDrawable(position: Int): Drawable? {
            return divider
        }

        var thumbView: ImageView? = itemView!!.findViewById<ImageView>(R.id.iv_thumb)
        var nameView: TextView? = itemView!!.findViewById<TextView>(R.id.tv_name)
        var dateView: TextView? = itemView!!.findViewById<TextView>(R.id.tv_date)
        var moreView: ImageView? = itemView!!.findViewById<ImageView>(R.id.item_more)

        fun bindItem(item: ZipInnerItem) {
            nameView?.text = item.name
            // The view named for a date receives the formatted entry size.
            dateView?.text = SystemHelper.formatFileSize(item.size)
            // Directories always get the folder icon; files map their extension through FileType
            // to an icon resource.
            if (item.is_dir) {
                thumbView?.setImageResource(R.drawable.vector_type_folder_personal)
            } else {
                thumbView?.setImageResource(ImageLoaderHelper.getFileIconRes(FileType.getFileType(item.extension)))
            }
        }
    }
}
