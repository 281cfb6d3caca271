/*
 * Renders review-feed entries whose action is 3, 5 or 6 as the shared header plus a colored status
 * label. isForViewType claims those codes and onCreateViewHolder inflates
 * layout_review_feed_agree. The inner ViewHolder runs the base bind for avatar and name, formats
 * the creation time, and picks the label text and color from the action.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.model.process.review.ReviewFeed

class ReviewFeedAgreeDelegate(private val context: Context) : AbsReviewFeedDelegate() {

    override fun isForViewType(item: Any): Boolean {
        // Items that are not a ReviewFeed, or that have any other action, return false so another
        // delegate can render them.
        if (item is ReviewFeed) {
            return item.action == 3
                    || item.action == 5
                    || item.action == 6
        }
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_feed_agree, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(item: ReviewFeed, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as ReviewFeedAgreeDelegate.ViewHolder).bind(item)
    }

    /**
     * The holder is inner so it can reach the delegate's context for strings, colors and time
     * formatting.
     */
    protected inner class ViewHolder(view: View) : AbsReviewFeedDelegate.ViewHolder(view) {

        private val actionView: TextView = view.findViewById(R.id.tv_action)

        public override fun bind(item: ReviewFeed) {
            super.bind(item)
            timeView.text = TimeUtils.formatTime(context.resources, item.created_at)
            iconArea.setOnClickListener { }

            // For example, action 5 shows the agreed string in color_11, while 6 (reject) and 3
            // (closed) both use color_10. Any other code would leave the text a recycled row had
            // before, but isForViewType admits only these three.
            when (item.action) {
                6 -> {
                    actionView.text = context.getString(R.string.reject)
                    actionView.setTextColor(ContextCompat.getColor(context, R.color.color_10))
                }

                5 -> {
                    actionView.text = context.getString(R.string.agreed)
                    actionView.setTextColor(ContextCompat.getColor(context, R.color.color_11))
                }

                3 -> {
                    actionView.text = context.getString(R.string.closed_review)
                    actionView.setTextColor(ContextCompat.getColor(context, R.color.color_10))
                }
            }
        }
    }
}
