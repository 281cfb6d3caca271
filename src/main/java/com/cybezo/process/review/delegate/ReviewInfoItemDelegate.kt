/*
 * Renders a ReviewProcess as an information row with its name, reviewer and status, and creation
 * time. Binding ignores payloads and rewrites every field. The holder gives
 * ListDividerItemDecoration one divider drawable for all positions.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.common.ReviewUtils

/**
 * 评审信息
 */
class ReviewInfoItemDelegate(private val context: Context) : ListAdapterDelegate<ReviewProcess>() {

    override fun isForViewType(item: Any): Boolean {
        return item is ReviewProcess
    }

    override fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_review_item_info, group, false))
    }

    override fun onBindViewHolder(item: ReviewProcess, i: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        holder as ViewHolder
        holder.bind(item)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), ListDividerItemDecoration.DividerOperateInterface {

        /**
         * Nullable and not asserted, so a missing resource gives null here instead of throwing.
         */
        private val dividerDrawable: Drawable?

        @ViewBind(id = R.id.tv_name)
        private lateinit var tvName: TextView
        @ViewBind(id = R.id.tv_reviewer)
        private lateinit var tvReviewer: TextView
        @ViewBind(id = R.id.tv_status)
        private lateinit var tvStatus: TextView
        @ViewBind(id = R.id.tv_time)
        private lateinit var tvTime: TextView

        init {
            // Must run in init because bind reads the lateinit fields and nothing else assigns
            // them.
            ViewBinder.bind(this, itemView)
            dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_list_manage_my_collection)
        }

        fun bind(reviewProcess: ReviewProcess) {
            tvName.text = reviewProcess.name
            // Reviewer and status text are both handed to ReviewUtils, which gets both views and
            // the whole process.
            ReviewUtils.showReviewStatus(context, tvReviewer, tvStatus, reviewProcess)
            // created is multiplied by 1000 before formatting, and the result is placed into the
            // init_time_with_time string resource instead of being shown raw.
            var createdText = TimeUtils.formatTime(reviewProcess.created * 1000)
            tvTime.text = context.getString(R.string.init_time_with_time, createdText)
        }

        override fun getDividerDrawable(i: Int): Drawable? {
            return dividerDrawable
        }
    }
}
