/*
 * Fills a header row for an item. ItemHolderTools fills the name, info text, thumbnail and lock
 * badge, and then a location breadcrumb is built for the ExpandPathView. The breadcrumb opens with
 * a from entry that names one of three things: the item's department with its director, a
 * department space's department with its director, or the owner. The name of each path_for_collab
 * segment follows in order. When the enterprise flag is_collab_hide_full_path is set, bind returns
 * before it touches the path view.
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

class CollabFolderTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * These are assigned only inside bind, after the null check. Reading any of them before the
     * first bind with a non-null item throws UninitializedPropertyAccessException.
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
        image = itemView.findViewById<View>(R.id.album_thumb) as ImageView
        name = itemView.findViewById<View>(R.id.album_name) as TextView
        info = itemView.findViewById<View>(R.id.album_date) as TextView
        lockTag = itemView.findViewById<View>(R.id.lock_tag) as ImageView
        epvPaths = itemView.findViewById<View>(R.id.epv_folder_path) as ExpandPathView
        val context = itemView.context
        ItemHolderTools.setItemName(context, item, name)
        ItemHolderTools.setItemInfo(context, item, info, showDetail)
        // Both branches make the same call, but each passes a different static type, so each picks
        // its own setItemThumb overload. Any other BaseItem subtype leaves the thumbnail as it
        // was.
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

        // The path view is made visible here by default. Only the else branch below hides it, and
        // setPaths still runs afterwards with whatever segments were collected.
        epvPaths.visibility = View.VISIBLE
        when {
            item.department != null -> {
                val directorInfo: String = if (item.department.director != null) {
                    "${context.getString(R.string.director)} ${item.department.director.name}"
                } else {
                    context.getString(R.string.has_no_director)
                }
                // The prefix is from, left quote, department name, left bracket, director text and
                // right bracket. For department D with director N this gives from, left quote, D,
                // left bracket, director N, right bracket.
                pathList.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.department.name + context.getString(R.string.left_bracket) + directorInfo + context.getString(R.string.right_bracket))
            }
            // This branch is reached only when item.department is null. It reads the director of
            // the department attached to the space.
            item.full_space != null && item.full_space.isType(SpaceType.Type.department_space) -> {
                val directorInfo: String = if (item.full_space.department.director != null) {
                    "${context.getString(R.string.director)} ${item.full_space.department.director.name}"
                } else {
                    context.getString(R.string.has_no_director)
                }
                pathList.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.full_space.department.name + context.getString(R.string.left_bracket) + directorInfo + context.getString(R.string.right_bracket))
            }
            item.owned_by != null -> pathList.add(context.getString(R.string.from) + context.getString(R.string.left_quotation_mark) + item.owned_by.name)
            else -> epvPaths.visibility = View.GONE
        }

        if (paths != null && paths.isNotEmpty()) {
            paths.mapTo(pathList) { it.name }
        }
        // Close the quotation on the last path segment
        if (pathList.isNotEmpty()) {
            // For segments [prefix, A, B] the list ends up as [prefix, A, B plus right quote].
            // With no path segments, the quote closes on the prefix itself.
            pathList[pathList.lastIndex] = pathList.last() + context.getString(R.string.right_quotation_mark)
        }
        epvPaths.setPaths(pathList)
    }

}
