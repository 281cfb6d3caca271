/*
 * Renders the feed rows for review actions 1 and 4, which show a review being started or
 * recommitted. Each row holds a header, an optional title, description and update marker, and a
 * nested file list. The nested list shows at most three files until the user taps the trailing
 * expand element. The holder keeps its own copy of the feed's files in items, so bind must refill
 * it before renderFiles or an expand click runs. Tapping the icon area hides or shows the nested
 * list. The icon area's tag is non-null while the list counts as shown.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.difflist.adapter.ListDelegationAdapter
import com.cybezo.file.folderlist.adapters.element.ExpandElement
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate
import com.cybezo.model.process.review.ReviewFeed
import com.cybezo.model.process.review.ReviewFileItem

import java.io.Serializable
import java.util.ArrayList

class ReviewFeedCommitDelegate(private val context: Context) : AbsReviewFeedDelegate() {

    companion object {
        // Files shown before the rest is collapsed behind an expand element
        private const val maxVisibleCount = 3
    }

    /**
     * Only actions 1 and 4 belong to this delegate. Action 2 is claimed by ReviewFeedEditDelegate.
     */
    override fun isForViewType(item: Any): Boolean {
        if (item is ReviewFeed) {
            if (item.action == 1 || item.action == 4)
                return true
        }
        return false
    }

    override fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_feed_commit, group, false)
        return ViewHolder(view)
    }

    /**
     * The cast relies on onCreateViewHolder having created this holder type.
     */
    override fun onBindViewHolder(item: ReviewFeed, i: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bind(item)
    }


    private inner class ViewHolder(view: View) : AbsReviewFeedDelegate.ViewHolder(view) {
        private val actionText = view.findViewById<TextView>(R.id.tv_action)
        private val titleText = view.findViewById<TextView>(R.id.tv_title)
        private val descText = view.findViewById<TextView>(R.id.tv_desc)
        private val updateText = view.findViewById<TextView>(R.id.tv_update)
        private val fileList = view.findViewById<RecyclerView>(R.id.file_list)
        /**
         * One adapter holds both ReviewFileItem rows and the trailing ExpandElement, so its
         * element type is their shared type Serializable.
         */
        private val fileAdapter = ListDelegationAdapter<Serializable>()
        /**
         * A single expand element is reused by every render of this holder, and its expand and
         * count fields are overwritten each time.
         */
        private val expandElement = ExpandElement(false, 0)
        /**
         * Files of the currently bound feed, read again by the expand click, so it must match the
         * last bound item.
         */
        private val items = ArrayList<ReviewFileItem>()


        init {
            // Turning off vertical scrolling lets the nested list take its full height inside the
            // feed row, so only the outer list scrolls.
            fileList.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            fileList.adapter = fileAdapter
            fileAdapter.addDelegate(object : ExpandElementDelegate(context) {
                // The click flips the state: an expanded list collapses back to three files, and a
                // collapsed one shows all files.
                override fun onItemClick(view: View, value: ExpandElement, i: Int) {
                    if (value.expand) renderFiles(items, false)
                    else renderFiles(items, true)
                }
            })
            // File rows are matched by ReviewFeedFileItemDelegate, and the expand entry by the
            // delegate added above.
            fileAdapter.addDelegate(ReviewFeedFileItemDelegate(context))
        }


        public override fun bind(item: ReviewFeed) {
            super.bind(item)
            timeView.text = TimeUtils.formatTime(context.resources, item.created_at)
            // The listener is set again on every bind, so a recycled holder never keeps a handler
            // that refers to an older item.
            iconArea.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (iconArea.tag == null) {
                        fileList.visibility = View.VISIBLE
                        v.tag = Object()
                    } else {
                        v.tag = null
                        fileList.visibility = View.GONE
                    }
                }
            })
            // Refilled before renderFiles below and before any later expand click, so both see
            // this feed's files.
            items.clear()
            items.addAll(item.review_info.items)
            // There is no other branch, because isForViewType lets only actions 1 and 4 reach this
            // holder.
            when (item.action) {
                1 -> {
                    actionText.text = context.getString(R.string.inited_review)
                }
                4 -> {
                    actionText.text = context.getString(R.string.recommitted_review)
                }
            }

            if (!TextUtils.isEmpty(item.review_info.name)) {
                titleText.visibility = View.VISIBLE
                titleText.text = context.getString(R.string.review_title) + "：" + item.review_info.name
            } else {
                titleText.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(item.review_info.description)) {
                descText.visibility = View.VISIBLE
                descText.text = context.getString(R.string.remarks_with_info, item.review_info.description)
            } else {
                descText.visibility = View.GONE
            }

            if (item.review_info.definition_update) {
                updateText.visibility = View.VISIBLE
            } else {
                updateText.visibility = View.GONE
            }

            // Every bind starts collapsed, whatever expand state a recycled holder had before.
            renderFiles(items, false)
            // A non-null tag matches the list being shown by renderFiles. With no files the tag is
            // null and the list is hidden.
            iconArea.tag = if (items.isNotEmpty()) Object() else null

        }

        /**
         * With 5 files and expand false, the first 3 files plus the expand element (count 5) are
         * shown. With expand true, all 5 plus the element are shown. With 3 files or fewer, every
         * file is shown and no element is added.
         */
        private fun renderFiles(list: List<ReviewFileItem>, expand: Boolean) {
            if (list.isNotEmpty()) {
                fileList.visibility = View.VISIBLE
                val displayList = ArrayList<Serializable>()
                if (list.size > maxVisibleCount && !expand) displayList.addAll(list.subList(0, maxVisibleCount))
                else displayList.addAll(list)
                if (list.size > maxVisibleCount) {
                    // The element's styling is set again on each render, because the same instance
                    // is reused.
                    expandElement.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                    expandElement.setTextColor(ContextCompat.getColor(itemView.context, R.color.apapter_item_subtitle))
                    expandElement.setBackground(R.drawable.button_transparent_selector)
                    expandElement.expand = expand
                    expandElement.count = list.size
                    displayList.add(expandElement)
                }
                fileAdapter.setItems(displayList)
            } else {
                fileList.visibility = View.GONE
            }
        }


    }
}
