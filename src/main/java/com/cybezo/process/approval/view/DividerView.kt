/*
 * Supplies a single divider row to a mixed list. It reports one item when a DividerElement was
 * given and none otherwise, inflates layout_divider into a DividerHolder, and binds the element's
 * height, colours and line visibility onto the holder's space and divider views. refresh only asks
 * the list stored by setMixedList to redraw this section, so it does nothing until setMixedList
 * has been called.
 */
package com.cybezo.process.approval.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cybezo.R
import com.cybezo.base.list.DividerElement
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.widget.mixedlist.MixedListInterface
import com.cybezo.widget.mixedlist.MixedListItemInterface

/**
 * hideDivider matters only when element is null, where getItem builds a fallback DividerElement
 * from its negation.
 */
class DividerView(private val context: Context, private val element: DividerElement? = null, private val hideDivider: Boolean = true) : MixedListItemInterface {
    private var mixedList: MixedListInterface? = null

    companion object {
        val TAG = DividerView::class.java.simpleName
    }

    override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_divider, group, false)
        return DividerHolder(root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: MutableList<Any>?) {
        // Without an element the section has no rows, so there is nothing to bind.
        if (element != null) {
            (holder as DividerHolder).bind(element)
        }
    }

    override fun getItemCount(): Int {
        return if (element != null) 1 else 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun setMixedList(mixedList: MixedListInterface?) {
        this.mixedList = mixedList
    }

    override fun refresh() {
        mixedList?.notifyDataChanged(this)
    }

    override fun getItem(position: Int): Any {
        return element ?: DividerElement(!hideDivider)
    }

    private inner class DividerHolder(root: View) : RecyclerView.ViewHolder(root), ListDividerItemDecoration.PreviousDividerInterface {
        private val spaceView: View = root.findViewById(R.id.space)
        private val dividerView: View = root.findViewById(R.id.divider)

        /**
         * Always reports false to ListDividerItemDecoration through PreviousDividerInterface.
         */
        override fun isPreviousDivider(): Boolean {
            return false
        }


        fun bind(element: DividerElement) {
            setSpaceHeight(element.height)
            // A colour of 0 is treated as unset and keeps the layout's own background; lineColor
            // below follows the same rule.
            if (element.bgColor != 0) {
                setSpaceColor(element.bgColor)
            }
            if (element.lineColor != 0) {
                setLineColor(element.lineColor)
            }
            dividerView.visibility = if (element.lineVisible) View.VISIBLE else View.GONE
        }

        fun setLineColor(color: Int) {
            dividerView.setBackgroundColor(color)
        }

        fun setSpaceColor(color: Int) {
            spaceView.setBackgroundColor(color)
        }

        fun setSpaceHeight(height: Int?) {
            // A null height leaves the space at its inflated height.
            height ?: return
            var params = spaceView.layoutParams as LinearLayout.LayoutParams
            if (params == null) {
                params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            } else {
                params.height = height
            }
            spaceView.layoutParams = params
        }
    }
}
