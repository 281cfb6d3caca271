/*
 * Header row for the item more-menu, which can be bound from either a stored item or a zip entry.
 * The views are found once in the constructor. bind uses ItemHolderTools and sets the lock badge,
 * while bindZipItem writes the name and formatted size directly and picks an icon.
 */
package com.cybezo.base.dialog.bottomsliding

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.base.R
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.FileType
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.model.zip.ZipInnerItem

class ItemMoreMenuTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The views are looked up at construction, so the inflated layout must contain all four ids or
     * the cast fails before any bind.
     */
    val thumb: ImageView = itemView.findViewById<View>(R.id.album_thumb) as ImageView
    val name: TextView = itemView.findViewById<View>(R.id.album_name) as TextView
    val date: TextView = itemView.findViewById<View>(R.id.album_date) as TextView
    val lockTag: ImageView = itemView.findViewById<View>(R.id.lock_tag) as ImageView


    fun bind(item: BaseItem?, showDetail: Boolean) {
        if (item == null) {
            return
        }
        val context = itemView.context
        ItemHolderTools.setItemName(context, item, name)
        ItemHolderTools.setItemInfo(context, item, date, showDetail)
        if (item is FileItem) {
            ItemHolderTools.setItemThumb(context, item, thumb, showDetail)
        } else if (item is FolderItem) {
            ItemHolderTools.setItemThumb(context, item, thumb, showDetail)
        }
        lockTag.visibility = if (item.locked) View.VISIBLE else View.GONE
    }

    /**
     * This method does not set lockTag, so the badge keeps whatever state an earlier bind gave it.
     */
    fun bindZipItem(item: ZipInnerItem?) {
        if (item == null) {
            return
        }
        name.text = item.name
        date.text = SystemHelper.formatFileSize(item.size)
        if (item.is_dir) {
            thumb.setImageResource(R.drawable.vector_type_folder_personal)
        } else {
            // Non-folder entries map their extension to a FileType, and ImageLoaderHelper turns
            // that type into an icon resource.
            val fileType = FileType.getFileType(item.extension)
            thumb.setImageResource(ImageLoaderHelper.getFileIconRes(fileType))
        }
    }

}
