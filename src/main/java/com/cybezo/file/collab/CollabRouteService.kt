/*
 * Launches the collaboration screens for other modules behind ICollabRouteService, which ARouter
 * finds by its route path. Three methods build explicit intents that carry the item and
 * collaborator as extras under shared keys such as "ItemInfo" and "collaber_current", then start
 * them for result through the caller's page. gotoCollabItem instead routes by path to the search
 * activity. No state is kept, so calls need no order.
 */
package com.cybezo.file.collab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cybezo.base.R
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.file.collab.invite.InviterInsideCollaberActivity
import com.cybezo.file.collab.invite.InviterOutsideCollabActivity
import com.cybezo.model.item.BaseItem
import com.cybezo.model.user.Collaber
import com.cybezo.service.collab.ICollabRouteService

@Route(path = "/collab/service/CollabRouteService")
class CollabRouteService : ICollabRouteService {

    /**
     * collaberCurrent may be null and is then stored as a null extra. The two flags travel as
     * boolean extras, and the result returns under request code 41.
     */
    override fun gotoCollabMemberDetail(basePageInterface: BasePageInterface, collaber: Collaber,
                                        collaberCurrent: Collaber?, item: BaseItem, isOutSide: Boolean,
                                        showCollabRelation: Boolean) {
        val data = Intent(basePageInterface.context, CollaberDetailActivity::class.java)
        data.putExtra("collaber_info", collaber)
        data.putExtra("ItemInfo", item)
        data.putExtra("collaber_current", collaberCurrent)
        data.putExtra("is_outside", isOutSide)
        data.putExtra("show_collab_relation", showCollabRelation)
        basePageInterface.startActivityForResult(data, 41)
    }

    /**
     * Nothing to prepare; ARouter calls this once when it first creates the provider.
     */
    override fun init(context: Context?) {

    }

    override fun gotoCollabItem(activity: Activity, item: BaseItem, currentCollaber: Collaber?) {
        // The action string marks a folder-collaborator search. Because an Activity is passed to
        // navigation, ARouter can apply the slide-in and no-change transition.
        ARouter.getInstance()
                .build("/search/activity/SearchActivity")
                .withSerializable("ItemInfo", item)
                .withSerializable("collaber_current", currentCollaber)
                .withAction("garvonix.action.search.folder.collaber")
                .withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                .navigation(activity)
    }

    override fun gotoCollabItemPage(pageInterface: BasePageInterface, item: BaseItem, currentCollaber: Collaber?) {
        val data = Intent(pageInterface.context, InviterOutsideCollabActivity::class.java)
        data.putExtra("ItemInfo", item)
        data.putExtra("collaber_current", currentCollaber)
        pageInterface.startActivityForResult(data, 18)
        CybezoAnimationUtils.transitionBottomIn(pageInterface.baseActivity)
    }

    override fun gotoCollabMembers(pageInterface: BasePageInterface, item: BaseItem, collaberCurrent: Collaber?) {
        // This uses the same keys as gotoCollabItemPage but packs them in a Bundle first. Both
        // ways end up in the same intent extras, and results return under request code 17 rather
        // than 18.
        val bundle = Bundle()
        bundle.putSerializable("ItemInfo", item)
        bundle.putSerializable("collaber_current", collaberCurrent)
        val data = Intent(pageInterface.context, InviterInsideCollaberActivity::class.java)
        data.putExtras(bundle)
        pageInterface.startActivityForResult(data, 17)
        CybezoAnimationUtils.transitionBottomIn(pageInterface.baseActivity)
    }
}
