/*
 * Shows the source and target locations of a copy or move, each as a breadcrumb path drawn by a
 * PathViewHolder. The bound data is a list whose first element is the source item and whose second
 * is the target. Each path is built from the item's space, its ancestor path and, where it
 * applies, the item itself. The copy or move title is chosen once, when the holder is created.
 */
package com.cybezo.process.approval.delegate

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.item.BasePathTitleHolder
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.model.SpaceType
import com.cybezo.model.item.BaseItem
import java.io.Serializable

class CopyMovePathDelegate(private val context: Context, private val isCopy: Boolean) : ListAdapterDelegate<ArrayList<BaseItem>>() {
    /**
     * Matches any ArrayList whatever its element type, so an adapter using this delegate should
     * hold no other list-typed items.
     */
    override fun isForViewType(item: Any): Boolean {
        return item is ArrayList<*>
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_copy_move_path, parent, false)
        return ViewHolder(layout)
    }

    override fun onBindViewHolder(data: ArrayList<BaseItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bind(data)
    }

    private inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        @ViewBind(id = R.id.ll_src_path)
        lateinit var llSrcPath: View
        @ViewBind(id = R.id.ll_tar_path)
        lateinit var llTarPath: View
        @ViewBind(id = R.id.tv_path_title)
        lateinit var tvPathTitle: TextView

        lateinit var srcPathHolder: PathViewHolder
        lateinit var tarPathHolder: PathViewHolder

        /**
         * ViewBinder.bind must run first, because the PathViewHolders are built from the bound
         * layouts llSrcPath and llTarPath. Both path holders get the same colours, a -1 title
         * background height, the same arrow drawable and the same item layout. Their titles are
         * made non-clickable, so the breadcrumbs are display-only.
         */
        init {
            ViewBinder.bind(this, v)
            val titleBgColor = ContextCompat.getColor(context, R.color.transparent)
            val titleTextClickAbleColor = ContextCompat.getColor(context, R.color.color_4)
            val titleTextDefaultColor = ContextCompat.getColor(context, R.color.black)
            srcPathHolder = PathViewHolder(llSrcPath, -1, titleBgColor, titleTextClickAbleColor, titleTextDefaultColor, R.drawable.vector_arrow_route)
            srcPathHolder.setItemLayout(R.layout.layout_copy_move_path_item)
            srcPathHolder.setTitleClickable(false)

            val titleBgColor2 = ContextCompat.getColor(context, R.color.transparent)
            val titleTextClickAbleColor2 = ContextCompat.getColor(context, R.color.color_4)
            val titleTextDefaultColor2 = ContextCompat.getColor(context, R.color.black)
            tarPathHolder = PathViewHolder(llTarPath, -1, titleBgColor2, titleTextClickAbleColor2, titleTextDefaultColor2, R.drawable.vector_arrow_route)
            tarPathHolder.setItemLayout(R.layout.layout_copy_move_path_item)
            tarPathHolder.setTitleClickable(false)

            // isCopy is fixed per delegate, so the title is set once here and not on each bind.
            if (isCopy) {
                tvPathTitle.text = context.getString(R.string.copy_path)
            } else {
                tvPathTitle.text = context.getString(R.string.move_path)
            }
        }

        fun bind(data: ArrayList<BaseItem>) {

            // Indexes 0 and 1 are read directly, so the list must hold at least two items or bind
            // throws IndexOutOfBoundsException.
            val srcItem = data[0]

            // The path runs from the space, through the ancestors, to the item. For example, a
            // source with path [A, B] becomes [space, A, B, item], four entries. A null path just
            // gives [space, item].
            val srcPath = ArrayList<Any>()
            srcPath.add(srcItem.full_space)
            if (srcItem.path != null) {
                srcPath.addAll(srcItem.path)
            }
            srcPath.add(srcItem)
            // The first path entry, always the space, is passed separately as the root of the
            // breadcrumb.
            srcPathHolder.bindPath(srcPath[0], srcPath)

            val tarItem = data[1]
            val tarPath = ArrayList<Any>()
            tarPath.add(tarItem.full_space)
            if (tarItem.path != null) {
                tarPath.addAll(tarItem.path)
            }
            // The target item itself is only shown when it is a real folder
            if (tarItem.id > 0) {
                tarPath.add(tarItem)
            }
            tarPathHolder.bindPath(tarPath[0], tarPath)
        }
    }

    /**
     * This class is nested, not inner, so the context used in formatTitleData comes from
     * BasePathTitleHolder, not from the delegate.
     */
    private class PathViewHolder(v: View, titleBgHeight: Int, titleBgColor: Int, titleTextClickAbleColor: Int, titleTextDefaultColor: Int, titleArrowRes: Int) : BasePathTitleHolder(v, titleBgHeight, titleBgColor, titleTextClickAbleColor, titleTextDefaultColor, titleArrowRes, 0) {
        override fun toTitle(data: Any): String {
            // Every path element is cast to Serializable, so a path entry that is not Serializable
            // throws ClassCastException here.
            return formatTitleData(data as Serializable)
        }

        override fun formatTitleData(data: Serializable): String {
            // Spaces are named through ItemHolderTools and items by their own name. Any other
            // element type produces no title text.
            if (data is SpaceType) {
                return ItemHolderTools.getSpaceName(context, data)
            } else if (data is BaseItem) {
                return data.name
            } else {
                return ""
            }
        }

    }

}
