/*
 * Draws one file row inside the nested list of ReviewFeedCommitDelegate. Each row shows an icon
 * chosen by ReviewFileHolderUtils and the file's name. It accepts every ReviewFileItem, while the
 * expand entry in the same adapter is matched by ExpandElementDelegate.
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
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.process.review.common.ReviewFileHolderUtils

class ReviewFeedFileItemDelegate(private val context: Context) : ListAdapterDelegate<ReviewFileItem>() {

    /**
     * Any ReviewFileItem matches, whatever its fields hold.
     */
    override fun isForViewType(item: Any): Boolean {
        if (item is ReviewFileItem) {
            return true
        }
        return false
    }

    override fun onCreateViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_feed_file_item, group, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(item: ReviewFileItem, i: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bindItem(item)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbView = view.findViewById<ImageView>(R.id.iv_thumb)
        private val nameText = view.findViewById<TextView>(R.id.tv_name)

        /**
         * The icon is left to ReviewFileHolderUtils.showFileIcon, and the name is copied as is.
         */
        fun bindItem(item:ReviewFileItem){
            ReviewFileHolderUtils.showFileIcon(thumbView,item)
            nameText.text=item.name
        }
    }
}
