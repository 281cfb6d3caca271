/*
 * Declares the feed provider, which opens a feed item from an Activity, with flags for coming from
 * the history page and for opening comments.
 */
package com.cybezo.service.feed

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.model.item.BaseItem

/**动态服务
 */
interface IFeedService : IProvider {
    companion object {
        const val PATH = "/feed/service/FeedService"
    }

    fun gotoFeedItem(activity: Activity, feedObjectInfo: BaseItem, fromHistoryPage: Boolean, openCommentPage: Boolean)
}
