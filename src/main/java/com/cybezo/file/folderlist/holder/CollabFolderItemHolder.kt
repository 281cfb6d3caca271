/*
 * Binds one file or folder to a row in the collaboration list. It fills in the thumbnail, name,
 * info line, encryption marker, tag labels and a "from" line that says where the item comes from.
 * A single permission check feeds both the thumbnail and the info line. The "from" line is hidden
 * when the enterprise setting says so. Otherwise it shows the first source the item has: its
 * department, then its space's department, then its owner.
 */
package com.cybezo.file.folderlist.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cybezo.base.framework.view.ClipLabels
import com.cybezo.base.item.BaseItemHolderNew
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.file.R
import com.cybezo.model.AppDataCache
import com.cybezo.model.Tag
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.service.permission.PermissionsManager

/**
 * 协作文件列表
 */
class CollabFolderItemHolder(context: Context, itemView: View) : BaseItemHolderNew(context, itemView) {
    private val labels = itemView.findViewById<ClipLabels?>(R.id.label)
    private val tvFrom = itemView.findViewById<TextView>(R.id.tv_from)

    fun bindItem(item: BaseItem) {
        // Checked once, so the thumbnail and the info line always show the same permission state.
        var missPermission = PermissionsManager.isPermissionMissing(item)
        // Both branches make the same call, so an item that is neither a FileItem nor a FolderItem
        // gets no thumbnail update.
        if (item is FileItem) {

            ItemHolderTools.setItemThumb(context, item, thumbView, missPermission)
        } else if (item is FolderItem) {

            ItemHolderTools.setItemThumb(context, item, thumbView, missPermission)
        }
        ItemHolderTools.setItemName(context, item, nameView)
        ItemHolderTools.setItemInfo(context, item, dateView, missPermission)
        setAntiVirusVisible(item.is_encrypted)
        setTags(item.tags)
        // This enterprise-wide flag overrides every per-item source, so no item field is read when
        // it is set.
        if (AppDataCache.getUserInfo().enterprise.is_collab_hide_full_path) {//同事协作隐藏来源文件夹路径
            tvFrom.visibility = View.GONE

        } else {
            // The first non-null source wins. For example, if department is null but
            // full_space.department is a director-less department named "Sales", the line reads
            // from_department_folder with "Sales" and the has_no_director string.
            if (item.department != null) {
                tvFrom.visibility = View.VISIBLE
                // The director part is the director string, a space and the director's name, or
                // has_no_director when getDirector() returns null.
                var director = if (item.department.getDirector() != null) context.getString(R.string.director) + " " + item.department.getDirector().name else context.getString(R.string.has_no_director)
                tvFrom.text = context.getString(R.string.from_department_folder, item.department.name, director)

            } else if (item.full_space != null && item.full_space.department != null) {
                tvFrom.visibility = View.VISIBLE
                var director = if (item.full_space.department.getDirector() != null) context.getString(R.string.director) + " " + item.full_space.department.getDirector().name else context.getString(R.string.has_no_director)
                tvFrom.text = context.getString(R.string.from_department_folder, item.full_space.department.name, director)
            } else if (item.owned_by != null) {
                tvFrom.visibility = View.VISIBLE
                tvFrom.text = context.getString(R.string.from_personal_folder, item.owned_by.name)

            } else {
                // No department, space department or owner is known, so the row shows no source.
                tvFrom.visibility = View.GONE

            }
        }

    }

    /**
     * Does nothing when the layout has no R.id.label view, which is why labels is nullable. Null
     * or empty tags hide the labels.
     */
    fun setTags(tags: List<Tag>?) {
        if (labels != null) {
            if (tags == null || tags.isEmpty()) {
                labels.visibility = View.GONE

            } else {
                labels.visibility = View.VISIBLE
                labels.setLabels(context, tags, false)
            }
        }
    }
}
