/*
 * Registers an ARouter route service that opens ItemFeedListActivity for an item, passing the item
 * and two flags as extras; init does nothing.
 */
package com.cybezo.file.folderlist.folderpage.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.model.item.BaseItem
import com.cybezo.service.feed.IFeedService

@Route(path = "/feed/service/FeedService")
class FeedService : IFeedService {
    override fun init(context: Context?) {

    }

    override fun gotoFeedItem(context: Activity, item: BaseItem, fromPreview: Boolean, fromWorkbench: Boolean) {
        val intent = Intent(context, ItemFeedListActivity::class.java)
        intent.putExtra("ItemInfo", item)
        intent.putExtra("fromPreview", fromPreview)
        intent.putExtra("fromWorkbench", fromWorkbench)
        context.startActivity(intent)
        // The bottom-in transition runs only when fromWorkbench is false, so workbench launches
        // use the default animation.
        if (!fromWorkbench) {
            CybezoAnimationUtils.transitionBottomIn(context)
        }
    }
}
