/*
 * Renders feed rows for action 2, a change to a review's visitor list. One line names the removed
 * visitors and another names the added ones, each list joined with "、". Each line is hidden when
 * its list is null or empty. The icon area gets a listener that does nothing, so tapping it has no
 * effect for this row type.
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

class ReviewFeedEditDelegate(private val context: Context) : AbsReviewFeedDelegate() {

    /**
     * Only action 2 is handled here. Actions 1 and 4 go to ReviewFeedCommitDelegate.
     */
    override fun isForViewType(item: Any): Boolean {
        if (item is ReviewFeed) {
            if (item.action == 2)
                return true
        }
        return false
    }

    override fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_feed_edit, group, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(item: ReviewFeed, i: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bind(item)
    }


    private inner class ViewHolder(view: View) : AbsReviewFeedDelegate.ViewHolder(view) {

        private val deleteText = view.findViewById<TextView>(R.id.tv_delete)
        private val addText = view.findViewById<TextView>(R.id.tv_add)

        public override fun bind(item: ReviewFeed) {
            super.bind(item)
            timeView.text = TimeUtils.formatTime(context.resources, item.created_at)
            // An empty listener is still assigned on each bind, so the icon area does nothing on
            // tap here.
            iconArea.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                }
            })

            val delete_visitors = item.visitor_info.delete_visitors
            val add_visitors = item.visitor_info.add_visitors

            // Null and empty lists are treated alike, and both hide the delete line.
            if (delete_visitors != null) {
                if (delete_visitors.isNotEmpty()) {
                    deleteText.visibility = View.VISIBLE


                    val builder = StringBuilder()
                    // The separator goes after every name except the last. For names A, B and C
                    // the result is "A、B、C".
                    for ((index, contact) in delete_visitors.withIndex()) {
                        builder.append(contact.name)
                        if (index < delete_visitors.lastIndex) {
                            builder.append("、")
                        }
                    }
                    // The joined names fill the placeholder of the delete_something string
                    // resource.
                    deleteText.text = context.getString(R.string.delete_something, builder)
                } else {
                    deleteText.visibility = View.GONE
                }
            } else {
                deleteText.visibility = View.GONE
            }


            // The added-visitors line follows the same null, empty and joining rules as the delete
            // line above.
            if (add_visitors != null) {
                if (add_visitors.isNotEmpty()) {
                    addText.visibility = View.VISIBLE
                    val builder = StringBuilder()
                    for ((index, contact) in add_visitors.withIndex()) {
                        builder.append(contact.name)
                        if (index < add_visitors.lastIndex) {
                            builder.append("、")
                        }
                    }
                    addText.text = context.getString(R.string.add_something, builder)
                } else {
                    addText.visibility = View.GONE
                }
            } else {
                addText.visibility = View.GONE
            }
        }
    }


}
