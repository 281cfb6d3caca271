/*
 * ARouter service, found at PATH, for sharing: it builds a bottom sliding dialog, which may be for
 * an encrypted share, or it shares an item directly or to a target string.
 */
package com.cybezo.service.miniapp

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog
import com.cybezo.model.item.BaseItem

interface IShareRouteService : IProvider {
    companion object {
        const val PATH: String = "/miniapp/service/ShareRouteService"
    }

    fun createShareDialog(context: Context, isEncryptShare: Boolean): BottomSlidingNewDialog
    fun shareItem(activity: Activity, item: BaseItem)
    fun shareItemTo(activity: Activity, item: BaseItem, target: String)
}
