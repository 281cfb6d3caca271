/*
 * ARouter service, found at PATH, that starts a review from an activity, either for one item or
 * for a list of FileItem entries.
 */
package com.cybezo.service.miniapp

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem

import java.util.ArrayList

interface IReviewRouteService : IProvider {
    companion object {
        const val PATH: String = "/miniapp/service/ReviewRouteService"
    }

    fun startReview(activity: Activity, activieApp: BaseItem)
    fun startReviewFiles(activity: Activity, files: ArrayList<FileItem>)
}
