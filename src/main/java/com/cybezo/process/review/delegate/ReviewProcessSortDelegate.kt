/*
 * Renders one step of a review process as a list row. An Element carries the step's order number,
 * node type text, whether the top line shows, a checked flag and a rejection text. The delegate
 * takes any Element, inflates the row layout and hands binding to its ViewHolder, which sets each
 * view's visibility and text on every bind. Whether the checkbox shows depends on the delegate's
 * checkVisible flag, not on the item.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.cybezo.R
import com.cybezo.difflist.ListAdapterDelegate

import java.io.Serializable

/**
 * checkVisible applies to every row this delegate binds and defaults to hiding the checkbox.
 */
class ReviewProcessSortDelegate(
    private val context: Context,
    private val checkVisible: Boolean = false
) : ListAdapterDelegate<ReviewProcessSortDelegate.Element>() {

    override fun isForViewType(item: Any): Boolean {
        return item is Element
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_process_sort, parent, false)
        return ViewHolder(view)
    }

    /**
     * payloads is ignored, so a partial update still rebinds the whole row.
     */
    override fun onBindViewHolder(item: Element, pos: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bind(item, pos)
    }


    /**
     * Serializable lets instances go through Java serialization, so any added field must also be
     * serializable.
     */
    class Element(
        /**
         * 顺序
         */
        val sort: Int,
        /**
         * 节点类型
         */
        val action: String,

        val lineVisible: Boolean = true
    ) : Serializable {
        /**
         * checked and backFrom are mutable and read only during bind, so after changing them the
         * row must be rebound to show the new value.
         */
        var checked = false
        /**
         * 驳回TO
         */
        var backFrom = ""
    }

    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val checkBox: CheckBox = view.findViewById(R.id.cb_back)
        private val lineTop: View = view.findViewById(R.id.line_top)
        private val sortText: TextView = view.findViewById(R.id.tv_sort)
        private val backFromText: TextView = view.findViewById(R.id.tv_back_from)
        private val backText: TextView = view.findViewById(R.id.tv_back)
        private val actionText: TextView = view.findViewById(R.id.tv_action)
        private val checkContainer: View = view.findViewById(R.id.cb_container)
        private val topCheckBox: View = view.findViewById(R.id.cb_top)
        fun bind(item: Element, pos: Int) {
            // Both branches set visibility because holders are recycled, and dropping the else
            // would leave a previous row's state on screen.
            if (item.lineVisible) {
                lineTop.visibility = View.VISIBLE
                topCheckBox.visibility = View.VISIBLE
            } else {
                lineTop.visibility = View.GONE
                topCheckBox.visibility = View.GONE
            }
            // An empty backFrom hides both the text and its label; for example, "" makes both
            // GONE.
            if (!TextUtils.isEmpty(item.backFrom)) {
                backFromText.visibility = View.VISIBLE
                backFromText.text = item.backFrom
                backText.visibility = View.VISIBLE
            } else {
                backFromText.visibility = View.GONE
                backText.visibility = View.GONE
            }
            if (checkVisible) {
                checkBox.visibility = View.VISIBLE
                checkContainer.visibility = View.VISIBLE
                // The box is not clickable, so it only mirrors item.checked and a tap here cannot
                // change it.
                checkBox.isClickable = false
                checkBox.isChecked = item.checked
            } else {
                checkBox.visibility = View.GONE
                checkContainer.visibility = View.GONE
            }
            sortText.text = item.sort.toString()
            actionText.text = item.action
        }
    }
}
