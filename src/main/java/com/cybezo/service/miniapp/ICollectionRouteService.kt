/*
 * ARouter service, found at PATH, that opens a collection for an item from an activity; only
 * openCollectionOrNull accepts a null item.
 */
package com.cybezo.service.miniapp

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.model.item.BaseItem

interface ICollectionRouteService : IProvider {
    companion object {
        const val PATH: String = "/miniapp/service/CollectionRouteService"
    }

    fun openCollectionOrNull(activity: Activity, activeApp: BaseItem?)
    fun openCollection(activity: Activity, activeApp: BaseItem)
}
