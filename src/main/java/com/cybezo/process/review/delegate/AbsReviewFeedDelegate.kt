/*
 * Base for the review-feed delegates: its open ViewHolder finds the shared header views and binds
 * avatar and name from the feed's user. Subclasses call super.bind, then fill the time view and
 * their own views.
 */
package com.cybezo.process.review.delegate

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.item.UserItemHolderTools
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.model.process.review.ReviewFeed
import com.cybezo.model.user.User

abstract class AbsReviewFeedDelegate : ListAdapterDelegate<ReviewFeed>() {


    protected open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected var iconArea: View = view.findViewById(R.id.icon_area)
        protected var thumb: ImageView = view.findViewById(R.id.iv_thumb)
        protected var imageText: TextView = view.findViewById(R.id.image_text)
        protected var nameView: TextView = view.findViewById(R.id.tv_name)
        protected var timeView: TextView = view.findViewById(R.id.tv_time)

        protected open fun bind(item: ReviewFeed) {
            // The user is cast to User before the avatar helper sees it, so a user of another type
            // throws ClassCastException here.
            UserItemHolderTools.bindUserAvatar(thumb, imageText, item.user as User, false)
            nameView.text = item.user.name
        }
    }
}
