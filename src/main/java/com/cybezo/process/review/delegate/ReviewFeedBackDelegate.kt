/*
 * Renders review-feed entries with action 7. Below the shared header it shows the target node's
 * sort number, its kind and whom it targets. bind calls super.bind first and then reads
 * target_info. The type code goes through ReviewUtils.toReviewNodeType to choose the type label.
 * The user list becomes either a single committer line or a joined reviewer list.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.model.process.review.ReviewFeed
import com.cybezo.process.review.common.ReviewNodeType
import com.cybezo.process.review.common.ReviewUtils

class ReviewFeedBackDelegate(private val context: Context) : AbsReviewFeedDelegate() {

    override fun isForViewType(item: Any): Boolean {
        return item is ReviewFeed && item.action == 7
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_feed_back, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(item: ReviewFeed, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as ReviewFeedBackDelegate.ViewHolder).bind(item)
    }


    protected inner class ViewHolder(view: View) : AbsReviewFeedDelegate.ViewHolder(view) {

        private val sortView: TextView = view.findViewById(R.id.tv_sort)
        private val typeView: TextView = view.findViewById(R.id.tv_type)
        private val reviewerView: TextView = view.findViewById(R.id.tv_reviewer)

        public override fun bind(item: ReviewFeed) {
            super.bind(item)
            timeView.text = TimeUtils.formatTime(context.resources, item.created_at)
            iconArea.setOnClickListener { }
            val targetInfo = item.target_info
            // definition_sort is shown as its plain toString form.
            sortView.text = targetInfo.definition_sort.toString()
            val reviewNodeType = ReviewUtils.toReviewNodeType(targetInfo.type)
            when(reviewNodeType) {
                // Unknow sets an empty label so a recycled row does not keep the type text of an
                // earlier item.
                ReviewNodeType.Unknow -> typeView.text = ""
                ReviewNodeType.Commit -> typeView.text = context.getString(R.string.commit_file)
                ReviewNodeType.Single -> typeView.text = context.getString(R.string.single_review)
                ReviewNodeType.Multiple -> typeView.text =context.getString(R.string.muliti_review)
            }
            // Commit nodes name only the first user; an empty users list throws
            // IndexOutOfBoundsException at the index below.
            if (reviewNodeType == ReviewNodeType.Commit) {
                val name = targetInfo.users[0].name
                reviewerView.text = context.getString(R.string.commitor_with_name, name)
            } else {
                // Names are joined with "、" and none goes after the last. For example, users A, B
                // and C give "A、B、C", one user gives just that name, and an empty list gives an
                // empty string.
                val stringBuilder = StringBuilder()
                targetInfo.users.forEachIndexed { index, contact ->
                    stringBuilder.append(contact.name)
                    if (index < targetInfo.users.lastIndex) {
                        stringBuilder.append("、")
                    }
                }
                // The StringBuilder is passed as a format argument, so its toString text fills the
                // placeholder.
                reviewerView.text = context.getString(R.string.review_target_user_with_colon, stringBuilder)
            }
        }
    }

}
