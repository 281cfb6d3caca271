/*
 * LinearLayout that builds its children from a list of items: setItems only stores them, and
 * renderItems clears all children, then creates and binds a new holder for each item through the
 * first matching delegate, with no holder reuse between renders.
 */
package com.cybezo.base.framework.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cybezo.difflist.ListAdapterDelegate
import java.io.Serializable
import java.util.ArrayList

/**
 * 为每个数据项找到匹配的 delegate，创建并绑定子 View 后依次加入的 LinearLayout
 */
class NestedLinearLayout : LinearLayout {
    private val delegates = ArrayList<ListAdapterDelegate<Serializable>>()
    private val items = ArrayList<Serializable>()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes:Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun addDelegate(delegate: Any) {
        // Unchecked cast: an object that is not a delegate fails here with ClassCastException.
        delegates.add(delegate as ListAdapterDelegate<Serializable>)
    }

    fun setItems(items: List<Serializable>){
        this.items.clear()
        this.items.addAll(items)
    }

    fun renderItems(){
        removeAllViews()
        var index = 0
        items.forEach { item ->
            val delegate = delegates.find { it.isForViewType(item) }
                    ?: throw IllegalStateException("all items are not map to delegate")
            val holder = delegate.dispatchCreateViewHolder(this as ViewGroup)
            // The index is the item's position, and the payload list is always empty.
            delegate.dispatchBindViewHolder(item, index, holder, ArrayList())
            addView(holder.itemView)
            index++
        }
    }
}
