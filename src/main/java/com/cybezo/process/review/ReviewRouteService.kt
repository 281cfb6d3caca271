/*
 * Registered with ARouter under a fixed path, this service opens review screens and plays a
 * bottom-in transition after each start. A single item goes to ReviewManagerActivity under the
 * "item" extra. A list of files goes to ReviewInitActivity under the "ItemLists" extra. init does
 * nothing.
 */
package com.cybezo.process.review

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.service.miniapp.IReviewRouteService

import java.io.Serializable

@Route(path = "/miniapp/service/ReviewRouteService")
class ReviewRouteService : IReviewRouteService {
    override fun init(context: Context?) {

    }

    override fun startReview(context: Activity, baseItem: BaseItem) {
        val intent = Intent(context, ReviewManagerActivity::class.java)
        // The cast throws ClassCastException if the given BaseItem is not Serializable.
        intent.putExtra("item", baseItem as Serializable)
        context.startActivity(intent)
        CybezoAnimationUtils.transitionBottomIn(context)
    }

    override fun startReviewFiles(context: Activity, items: ArrayList<FileItem>) {
        val next = Intent(context, ReviewInitActivity::class.java)
        next.putExtra("ItemLists", items as Serializable)
        context.startActivity(next)
        CybezoAnimationUtils.transitionBottomIn(context)
    }
}
