/*
 * Declares the collaboration routing provider, looked up by its route path, for opening a
 * collaborative item from an Activity or a page stack, its members, or one member's detail.
 */
package com.cybezo.service.collab

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.model.item.BaseItem
import com.cybezo.model.user.Collaber

/**协同服务
 */
interface ICollabRouteService : IProvider {
    companion object {
        const val PATH = "/collab/service/CollabRouteService"
    }

    fun gotoCollabItem(activity: Activity, collaberItem: BaseItem, collabConfig: Collaber?)
    fun gotoCollabItemPage(fragmentStackContext: BasePageInterface, collaberItem: BaseItem, collabConfig: Collaber?)
    fun gotoCollabMembers(fragmentStackContext: BasePageInterface, collaberItem: BaseItem, collabConfig: Collaber?)
    /**
     * importAd defaults to true; overriding implementations inherit this default and may not
     * declare their own.
     */
    fun gotoCollabMemberDetail(fragmentStackContext: BasePageInterface, collaber: Collaber, otherCollaber: Collaber?, parentFolder: BaseItem, addPage: Boolean, importAd: Boolean = true)
}
