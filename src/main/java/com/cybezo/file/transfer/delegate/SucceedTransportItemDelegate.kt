package com.cybezo.file.transfer.delegate

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.R

/**
 * Base of the rows of finished transfers: a swipe row whose menu offers "delete record", and the
 * divider the rows draw under themselves. Subclasses bind in onBindItemViewHolder.
 */
abstract class SucceedTransportItemDelegate<T>(protected val context: Context) : ListAdapterDelegate<T>() {
    protected val dividerDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2)!!

    /**
     * Hears taps on the swipe menu; null until set.
     */
    protected var swipeMenuListener: OnSwipeMenuClickListener<T>? = null

    fun setOnSwipeMenuClickListener(listener: OnSwipeMenuClickListener<T>) {
        swipeMenuListener = listener
    }

    /**
     * The swipe menu of a finished transfer: its record can be deleted from the list.
     */
    protected open fun getSwipeMenu(item: T, position: Int): List<MenuItemBean> {
        return listOf(MenuItemBean(context.getString(R.string.delete_record))
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_cancel_offline)))
    }

    final override fun onBindViewHolder(item: T, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        onBindItemViewHolder(item, position, holder, payloads)
    }

    protected abstract fun onBindItemViewHolder(item: T, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>)
}
