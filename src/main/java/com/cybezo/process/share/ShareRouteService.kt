/*
 * Routes share requests from other modules to the share screens: one path opens a send screen for
 * a given channel, another opens the share manager expecting a result back, and a third builds the
 * share menu dialog via the presenter.
 */
package com.cybezo.process.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog
import com.cybezo.model.item.BaseItem
import com.cybezo.process.share.presenter.ShareOperatorPresenter
import com.cybezo.service.miniapp.IShareRouteService
import java.io.Serializable

/**
 * Callers reach this class through the router by this path string, so renaming it breaks their
 * lookups.
 */
@Route(path = "/miniapp/service/ShareRouteService")
class ShareRouteService : IShareRouteService {
    override fun init(context: Context?) {}
    override fun shareItemTo(context: Activity, item: BaseItem, channel: String) {
        val intent = Intent(context, ShareSendActivity::class.java)
        // The cast throws ClassCastException at runtime unless the item's concrete class
        // implements Serializable.
        intent.putExtra("item", item as Serializable)
        intent.putExtra("channel", channel)
        context.startActivity(intent)
        // Runs after starting the activity so the incoming screen slides up from the bottom.
        CybezoAnimationUtils.transitionBottomIn(context)
    }

    override fun shareItem(activity: Activity, item: BaseItem) {
        val intent = Intent(activity, ShareManagerActivity::class.java)
        intent.putExtra("item", item as Serializable)
        // Request code under which the share manager reports its result
        activity.startActivityForResult(intent, 39)
        CybezoAnimationUtils.transitionBottomIn(activity)
    }

    override fun createShareDialog(context: Context, showColleague: Boolean): BottomSlidingNewDialog {
        return ShareOperatorPresenter.createShareMenu(context, showColleague)
    }
}
