/*
 * Lets a RecyclerView list show folder items as swipeable rows. It claims BaseItems that are
 * folders and wraps each CollabFolderItemHolder in a SwipeViewHolder. On each bind it rebuilds the
 * swipe menu from the item's frequently-used flag and share permission. The two listener
 * properties are set by the owner and read during bind and on click. A swipe listener set after a
 * row is bound takes effect only when that row is bound again.
 */
package com.cybezo.file.folderlist.adapters.delegates

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener
import com.cybezo.base.common.swipedelegate.SwipeViewHolder
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.R
import com.cybezo.file.folderlist.holder.CollabFolderItemHolder
import com.cybezo.model.item.BaseItem
import com.cybezo.service.permission.PermissionsManager

class CollabFolderItemDelegate(private val context: Context) : ListAdapterDelegate<BaseItem>() {
    var swipeMenuClickListener: OnSwipeMenuClickListener<BaseItem>? = null
    private val dividerDrawable: Drawable
    var itemClickListener: ItemClickListener<BaseItem>? = null

    /**
     * The drawable is loaded once and shared by every holder this delegate binds. The !! throws if
     * the resource cannot be loaded.
     */
    init {
        dividerDrawable = ContextCompat.getDrawable(context,
                R.drawable.item_divider_space_folder_v2)!!
    }

    /**
     * Items that are not BaseItem, or are BaseItem but not folders, are left for other delegates
     * to handle.
     */
    override fun isForViewType(dataSource: Any): Boolean {
        return dataSource is BaseItem && dataSource.isFolder
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.collab_folder_item, parent, false)
        val holder = CollabFolderItemHolder(context, view)
        // The adapter receives the swipe wrapper rather than the folder holder, which is why bind
        // and unwrap both reach through contentHolder.
        return SwipeViewHolder(context, parent, holder)
    }

    override fun onBindViewHolder(item: BaseItem, i: Int, holder: RecyclerView.ViewHolder, payload: List<Any>) {
        val swipeViewHolder = holder as SwipeViewHolder
        // Rows are recycled, so the menu is rebuilt for the current item on every bind. A recycled
        // row therefore never shows a previous item's common-use or share state.
        swipeViewHolder.setMenuItems(buildSwipeMenu(item, i))
        if (null != swipeMenuClickListener) {
            swipeViewHolder.setOnSwipeMenuClickListener(item, swipeMenuClickListener!!)
        }
        val itemHolder = asCollabFolderHolder(swipeViewHolder)
        itemHolder.bindItem(item)
        // The download tag view may be absent. When present, it is tagged with the item and hidden
        // for every folder row.
        itemHolder.downloadTagView?.setTag(item)
        itemHolder.downloadTagView?.visibility = View.GONE
        itemHolder.dividerDrawable = dividerDrawable
        // The lambda captures item and position i at bind time, but it reads itemClickListener
        // only when the click happens.
        itemHolder.itemView.setOnClickListener(View.OnClickListener { v -> itemClickListener?.onItemClick(v, item, i) })
    }

    /**
     * Code that expects the content holder receives the CollabFolderItemHolder instead of the
     * wrapper.
     */
    override fun unwrapHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder {
        return asCollabFolderHolder(holder)
    }

    // The swipe wrapper holds the actual folder item holder
    protected fun asCollabFolderHolder(holder: RecyclerView.ViewHolder): CollabFolderItemHolder {
        // Both casts throw ClassCastException for a holder that was not created by
        // onCreateViewHolder above.
        val swipeViewHolder = holder as SwipeViewHolder
        return swipeViewHolder.contentHolder as CollabFolderItemHolder
    }

    /**
     * The common-use toggle is always the first entry. Share is added only when
     * PermissionsManager.canShare allows it, and a share-forbidden item still gets the entry, only
     * with the disabled text color. For example, a frequently used item without share permission
     * yields one entry, labelled delete_common_use.
     */
    private fun buildSwipeMenu(item: BaseItem, i: Int): List<MenuItemBean> {
        val result = ArrayList<MenuItemBean>()
        val resource = context.resources
        result.add(MenuItemBean(context.getString(
                if (item.is_frequently_used)
                    R.string.delete_common_use
                else
                    R.string.set_as_common_use))
                .setTextColor(resource.getColor(R.color.white))
                .setBgColor(resource.getColor(R.color.swipe_button_bg_common_use)))
        val permission = item.parsePermissions()
        if (PermissionsManager.canShare(permission)) {
            result.add(MenuItemBean(context.getString(R.string.share))
                    .setTextColor(ContextCompat.getColor(context, if (item.isShareForbidden)
                        R.color.swipe_button_text_disable
                    else
                        R.color.swipe_button_text))
                    .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_share)))
        }
        return result

    }
}
