/*
 * Renders each ReviewFileItem as a row of a file's history list, showing creation time, thumbnail,
 * name, version label and formatted size. Styling depends on position: index 0 gets a blue-stroked
 * background, and the row at count - 1 shows a hint block unless hintHidden is set. count is fixed
 * at construction, so it must match the length of the list the adapter shows for the hint to land
 * on the last row. The inner ViewHolder gives ListDividerItemDecoration the same divider drawable
 * for every position.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.process.review.common.ReviewFileHolderUtils
import com.cybezo.process.review.common.ReviewUtils

/**
 * 文件历史版本
 */
class ReviewFileItemHistoryDelegate(private val context: Context, var reviewId: Long, private val count: Int) : ListAdapterDelegate<ReviewFileItem>() {

    private var itemClickListener: ItemClickListener<ReviewFileItem>? = null
    /**
     * Read only during binding, so changing it affects rows only once they are rebound.
     */
    var hintHidden: Boolean = false

    override fun isForViewType(item: Any): Boolean {
        return item is ReviewFileItem
    }

    override fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_file_history_item, group, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(item: ReviewFileItem, i: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        holder as ViewHolder
        holder.update(item, i)
    }

    fun setItemClickListener(listener: ItemClickListener<ReviewFileItem>) {
        this.itemClickListener = listener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), ListDividerItemDecoration.DividerOperateInterface {
        /**
         * Clicks are wired on this inner content view, not on itemView.
         */
        private val contentView: View = itemView.findViewById<View>(R.id.content)
        private val timeView: TextView = itemView.findViewById<TextView>(R.id.tv_time);
        private val thumbView: ImageView = itemView.findViewById<ImageView>(R.id.iv_thumb)
        private val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_name)
        private val versionView: TextView = itemView.findViewById<TextView>(R.id.tv_version)
        private val sizeView: TextView = itemView.findViewById<TextView>(R.id.tv_size)
        private val hintView: View = itemView.findViewById<View>(R.id.fl_hint_info)
        /**
         * Fetched once per holder; the non-null assertion throws during holder creation if the
         * resource yields no drawable.
         */
        private val dividerDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.item_divider_list_vertical_v2)!!

        fun update(item: ReviewFileItem, i: Int) {
            if (itemClickListener != null) {
                contentView.setOnClickListener { v -> itemClickListener?.onItemClick(v, item, i) }
            }

            ReviewFileHolderUtils.loadThumbnail(context, thumbView, item, reviewId)

            // Position 0 gets the stroked background and every other row is reset to the default,
            // which matters because holders are recycled across positions.
            if (i == 0) {
                contentView.setBackgroundResource(R.drawable.bg_ripple_blue_stroke)
            } else {
                contentView.setBackgroundResource(R.drawable.bg_ripple_default_item)
            }

            // created_at is multiplied by 1000 before formatting, so a stored 1600000000 is passed
            // on as 1600000000000.
            val time = TimeUtils.formatTime(item.created_at * 1000)
            timeView.text = time
            nameView.text = item.name
            // The version label is shown only when isYiqixie is false; its text comes from
            // ReviewUtils, not from the raw version number.
            if (!item.isYiqixie) {
                versionView.visibility = View.VISIBLE
                versionView.text = ReviewUtils.getVersionText(item)
            } else {
                versionView.visibility = View.GONE
            }
            sizeView.text = SystemHelper.formatFileSize(item.size)

            // With count 5 only index 4 can show the hint; every other row, and every row once
            // hintHidden is true, has it GONE.
            if (i == count - 1 && !hintHidden) {
                hintView.visibility = View.VISIBLE
            } else {
                hintView.visibility = View.GONE
            }
        }

        override fun getDividerDrawable(i: Int): Drawable {
            return dividerDrawable
        }
    }
}
