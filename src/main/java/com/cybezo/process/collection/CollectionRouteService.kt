/*
 * Opens the mini-app collection screens for an item and plays a bottom-in transition after each
 * start. The settings path always has an item to send, while the manager path may start with none.
 */
package com.cybezo.process.collection

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.CollectionProcess
import com.cybezo.service.miniapp.ICollectionRouteService

@Route(path = "/miniapp/service/CollectionRouteService")
class CollectionRouteService : ICollectionRouteService {
    override fun init(context: Context?) {}
    /**
     * Sends the item twice: wrapped in a new CollectionProcess under "collection" and as it is
     * under "item". It also sends a fixed "mode" value of 2.
     */
    override fun openCollection(context: Activity, item: BaseItem) {
        val intent = Intent(context, CollectionSettingActivity::class.java)
        intent.putExtra("collection", CollectionProcess(item))
        intent.putExtra("item", item)
        intent.putExtra("mode", 2)
        context.startActivity(intent)
        CybezoAnimationUtils.transitionBottomIn(context)
    }

    override fun openCollectionOrNull(context: Activity, item: BaseItem?) {
        val intent = Intent(context, CollectionManagerActivity::class.java)
        // With a null item, the manager screen starts with no "item" extra, so that screen has to
        // handle the key being absent.
        item?.run {
            intent.putExtra("item", item)
        }
        context.startActivity(intent)
        CybezoAnimationUtils.transitionBottomIn(context)
    }
}
