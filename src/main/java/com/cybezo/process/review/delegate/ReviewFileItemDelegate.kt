/*
 * Renders a ReviewFileItem as a list row with a thumbnail, name, optional version tag and one of
 * two action icons, picked by the moreVisible constructor flag. The delegate inflates
 * layout_review_file_item and passes each bound item to the inner ViewHolder, whose update fills
 * the views and wires clicks. Click wiring reads the delegate's moreListener and closeListener
 * fields at bind time, so their setters must be called before rows are bound or those rows get no
 * handler.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.R
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.process.review.common.ReviewFileHolderUtils

/**
 * 文件合集
 */
class ReviewFileItemDelegate(private var context: Context, var reviewId: Long, private var moreVisible: Boolean = true) : ListAdapterDelegate<ReviewFileItem>() {

    /**
     * Null until set. update attaches a handler only when the field is non-null at bind time, but
     * the handler reads the field again on each tap, so a later replacement reaches rows already
     * wired.
     */
    private var moreListener: ItemClickListener<ReviewFileItem>? = null
    private var closeListener: ItemClickListener<ReviewFileItem>? = null

    override fun isForViewType(item: Any): Boolean {
        return item is ReviewFileItem
    }

    override fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_review_file_item, group, false))
    }

    override fun onBindViewHolder(item: ReviewFileItem, i: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        holder as ViewHolder
        holder.update(item, i)
    }

    fun setMoreListener(listener: ItemClickListener<ReviewFileItem>) {
        this.moreListener = listener
    }

    fun setCloseListener(listener: ItemClickListener<ReviewFileItem>) {
        this.closeListener = listener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @ViewBind(id = R.id.iv_thumb)
        private lateinit var ivThumb: ImageView
        @ViewBind(id = R.id.tv_name)
        private lateinit var tvName: TextView
        @ViewBind(id = R.id.tv_version)
        private lateinit var tvVersion: TextView
        @ViewBind(id = R.id.iv_more)
        private lateinit var ivMore: ImageView
        @ViewBind(id = R.id.iv_close)
        private lateinit var ivClose: ImageView

        init {
            // update reads these lateinit fields and nothing else in the class assigns them, so
            // this binding must happen before the first update.
            ViewBinder.bind(this, view)
        }

        fun update(item: ReviewFileItem, i: Int) {
            ReviewFileHolderUtils.loadThumbnail(context, ivThumb, item, reviewId)

            tvName.text = item.name
            // A version of 3 shows "V3"; zero or a negative value hides the tag with GONE, so it
            // takes no space.
            if (item.version > 0) {
                tvVersion.visibility = View.VISIBLE
                tvVersion.text = "V" + item.version
            } else {
                tvVersion.visibility = View.GONE
            }

            // Exactly one of the two icons is visible: the more icon when moreVisible is true, the
            // close icon otherwise.
            if (moreVisible) {
                ivMore.visibility = View.VISIBLE
                ivClose.visibility = View.GONE
            } else {
                ivMore.visibility = View.GONE
                ivClose.visibility = View.VISIBLE
            }

            if (moreListener != null) {
                ivMore.setOnClickListener { v -> moreListener?.onItemClick(v, item, i) }
            }

            // closeListener serves two targets here, the close icon and, when moreVisible is true,
            // the whole row, so a handler must cope with either view as its v argument.
            if (closeListener != null) {
                ivClose.setOnClickListener { v -> closeListener?.onItemClick(v, item, i) }
                // where the close icon is hidden (the review's page) the row takes its tap: the file opens
                if (moreVisible) itemView.setOnClickListener { v -> closeListener?.onItemClick(v, item, i) }
            }
        }
    }
}
