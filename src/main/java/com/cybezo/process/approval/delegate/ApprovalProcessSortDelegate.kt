/*
 * Draws a step marker and a label for a node in an approval flow. The first node shows a commit
 * step with no connector above it. Every later node is labelled as a second step, whose text
 * depends on how many reviewers it has.
 */
package com.cybezo.process.approval.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.R
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.model.process.approval.ApprovalNodeInfo

class ApprovalProcessSortDelegate(private val context: Context) : ListAdapterDelegate<ApprovalNodeInfo>() {

    /**
     * Accepts any ApprovalNodeInfo and nothing else.
     */
    override fun isForViewType(item: Any): Boolean {
        if (item is ApprovalNodeInfo) {
            return true
        }
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_approval_process_sort, parent, false)
        return ViewHolder(layout)
    }

    override fun onBindViewHolder(data: ApprovalNodeInfo, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bind(data)
    }

    private inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val lineTop: View = v.findViewById(R.id.line_top)
        private val tvSort: TextView = v.findViewById(R.id.tv_sort)
        private val tvAction: TextView = v.findViewById(R.id.tv_action)

        fun bind(itemData: ApprovalNodeInfo) {
            // Only a definition_sort of exactly 1 is treated as the first step. Any other value,
            // such as 3, still displays "2", because the number shown is fixed text, not the sort
            // value.
            if (itemData.definition_sort == 1) {
                // The top connector is hidden for the first step and shown otherwise. Both
                // branches set it because holders are recycled.
                lineTop.visibility = View.GONE
                tvSort.text = "1"
                tvAction.text = context.getString(R.string.commit_behavior_review)
            } else {
                // Exactly one reviewer selects the single-review text. Zero reviewers, like two or
                // more, falls through to the multi-review text.
                if (itemData.review_users.size == 1) {
                    lineTop.visibility = View.VISIBLE
                    tvSort.text = "2"
                    tvAction.text = context.getString(R.string.single_behavior_review)
                } else {
                    lineTop.visibility = View.VISIBLE
                    tvSort.text = "2"
                    tvAction.text = context.getString(R.string.multi_behavior_review)
                }
            }
        }
    }

}
