/*
 * Does the same header binding as the collaborator variant: ItemHolderTools fills the name, info,
 * thumbnail and lock badge, then a breadcrumb goes to the ExpandPathView unless
 * is_collab_hide_full_path is set. Here the opening from entry carries only the department,
 * department space or owner name, with no director text. The path_for_collab segment names follow
 * it.
 */
package com.cybezo.base.dialog.bottomsliding

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.base.R
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.model.AppDataCache
import com.cybezo.model.SpaceType
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem

class DepartmentFolderTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * These are set only by bind after the null check, so they stay uninitialised until bind gets
     * a non-null item.
     */
    lateinit var image: ImageView
    lateinit var name: TextView
    lateinit var info: TextView
    lateinit var lockTag: ImageView
    lateinit var epvPaths: ExpandPathView

    fun bind(item: BaseItem?, showDetail: Boolean) {
        if (item == null) {
            return
        }
        // The views are looked up again on each bind, not cached in the constructor.
        image = itemView.findViewById<View>(R.id.album_thumb) as ImageView
        name = itemView.findViewById<View>(R.id.album_name) as TextView
        info = itemView.findViewById<View>(R.id.album_date) as TextView
        lockTag = itemView.findViewById<View>(R.id.lock_tag) as ImageView
        epvPaths = itemView.findViewById<View>(R.id.epv_folder_path) as ExpandPathView
        val context = itemView.context
        ItemHolderTools.setItemName(context, item, name)
        ItemHolderTools.setItemInfo(context, item, info, showDetail)
        if (item is FileItem) {
            ItemHolderTools.setItemThumb(context, item, image, showDetail)
        } else if (item is FolderItem) {
            ItemHolderTools.setItemThumb(context, item, image, showDetail)
        }
        lockTag.visibility = if (item.locked) View.VISIBLE else View.GONE

        val userInfo = AppDataCache.getUserInfo()

        if (userInfo.enterprise.is_collab_hide_full_path) {
            return
        }
        val paths = item.path_for_collab
        val pathList = ArrayList<String>()

        epvPaths.visibility = View.VISIBLE
        when {
            // The branches are checked in order: the item's own department wins over a department
            // space, which wins over the owner. The first non-null match adds the single prefix
            // entry.
            item.department != null -> pathList.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.department.name)
            item.full_space != null && item.full_space.isType(SpaceType.Type.department_space) -> pathList.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.full_space.department.name)
            item.owned_by != null -> pathList.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.owned_by.name)
            else -> epvPaths.visibility = View.GONE
        }

        // Segment names are appended after the prefix, so the prefix comes first when it is
        // present. A null or empty path list adds nothing.
        if (paths != null && paths.isNotEmpty()) {
            paths.mapTo(pathList) { it.name }
        }
        // Close the quotation on the last path segment
        if (pathList.isNotEmpty()) {
            // For example, [prefix, A] becomes [prefix, A plus right quote]. An empty list can
            // only occur in the else branch with no paths, and it is passed to setPaths as is.
            pathList[pathList.lastIndex] = pathList.last() + context.getString(R.string.right_quotation_mark)
        }
        epvPaths.setPaths(pathList)
    }

}
