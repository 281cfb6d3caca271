/*
 * Computes the changes between an old and a new list with DiffUtil and sends them to a
 * RecyclerView adapter; subclasses override isItemSame and isContentSame to decide how rows are
 * matched.
 */
package com.cybezo.base.framework.mvvm

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView

/**
 * AdapterDiff 用来计算新旧列表的差异并通知 Adapter 变化。
 */
open class AdapterDiff(val oldList: List<Any>?, val newList: List<Any>?) {
    /**
     * A null list counts as empty, so a null old list against three new items reports three
     * insertions.
     */
    private val diffCallback = object : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList?.size ?: 0

        override fun getNewListSize(): Int = newList?.size ?: 0

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                isItemSame(oldList?.get(oldItemPosition), newList?.get(newItemPosition))

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                isContentSame(oldList?.get(oldItemPosition), newList?.get(newItemPosition))
    }

    open fun isContentSame(oldData: Any?, newData: Any?):Boolean = oldData != null && oldData == newData

    /**
     * Identity comparison: two equal but distinct objects are treated as a removal plus an
     * insertion, not an update.
     */
    open fun isItemSame(oldData: Any?, newData: Any?) = oldData === newData

    open fun dispatchUpdates(adapter: RecyclerView.Adapter<*>) {
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(adapter)
    }
}
