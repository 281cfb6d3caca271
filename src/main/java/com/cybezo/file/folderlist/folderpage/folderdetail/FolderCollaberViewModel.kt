/*
 * Loads a folder's collaborator list through NetEngine and publishes the loading state and the
 * response as RxData for the page to observe. The open and invite methods resolve the collab route
 * service through ARouter. They pass it the folder and the current user's own entry, taken from
 * the last response. director must be set before any of these methods runs.
 */
package com.cybezo.file.folderlist.folderpage.folderdetail

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.cybezo.api.FileFolderApi
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.exception.ExpectedExceptionHandler
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.file.R
import com.cybezo.model.AppDataCache
import com.cybezo.model.coredata.FileFolderService
import com.cybezo.model.item.FolderItem
import com.cybezo.model.user.Collaber
import com.cybezo.model.user.CollaberListResponse
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetCallBack
import com.cybezo.net.scene.NetEngine
import com.cybezo.service.collab.ICollabRouteService
import rxdata.RxData

class FolderCollaberViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface) {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var director: FolderItem

    val collaberListData = RxData<CollaberListResponse>()

    /**
     * Starts as true so the page shows loading before the first response arrives.
     */
    val loadingData = RxData(true)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //刷新数据
        if (resultCode == Activity.RESULT_OK) {
            // After a successful child screen the list is reloaded, and a back-press runnable is
            // handed to the error handling of that reload.
            getCollaberList(Runnable { pageInterface.baseActivity?.onBackPressed() })
        }
    }

    fun getCollaberList(runnable: Runnable?) {
        // The flag is set before the request and cleared in both callbacks, so it never stays on
        // after a reply.
        loadingData.setValue(true)
        val call = FileFolderApi.getCollabInfoOnItem(director.id, null)
        NetEngine.request(call).enqueue(object : NetCallBack<CollaberListResponse> {
            override fun onSuccess(response: CollaberListResponse) {
                loadingData.setValue(false)
                collaberListData.setValue(response)
            }

            override fun onError(e: Exception) {
                loadingData.setValue(false)
                // When the server reports collab_operation_denied, the local folder record is
                // deleted before the exception is passed on.
                if (ExpectedExceptionHandler.getExceptionType(e) == NetworkException.NetExcep.collab_operation_denied) {
                    //无权查看了，进行删除。
                    FileFolderService.getInstance().deleteFolder(director.id)
                }
                pageInterface.handleException(e, runnable)
            }
        })
    }

    fun refresh() {
        getCollaberList(null)
    }

    fun openCollabPage() {
        val service = ARouter.getInstance().build("/collab/service/CollabRouteService").navigation() as ICollabRouteService
        // Before the first successful load getValue() is null, so null is passed as the user's own
        // entry.
        service.gotoCollabItem(pageInterface.baseActivity, director, collaberListData.getValue()?.findSelf())
    }

    fun openCollabPanel(showItemPage: Boolean) {
        val service = ARouter.getInstance().build("/collab/service/CollabRouteService").navigation() as ICollabRouteService
        // showItemPage chooses between the item page and the member list, with the same arguments.
        if (showItemPage)
            service.gotoCollabItemPage(pageInterface, director, collaberListData.getValue()?.findSelf())
        else
            service.gotoCollabMembers(pageInterface, director, collaberListData.getValue()?.findSelf())
    }

    fun inviteCollaber(collaber: Collaber) {
        val userInfo = AppDataCache.getUserInfo()
        // Only groups and departments are checked: one from another enterprise than the current
        // user's gets a toast and no navigation, while individual users always pass.
        if (collaber.isGroup || collaber.isDepartment) {
            if (collaber.enterprise_id != userInfo.enterprise_id) {
                MessageToast.showText(context, getString(R.string.no_permission_detail))
                return
            }
        }
        val service = ARouter.getInstance().build("/collab/service/CollabRouteService").navigation() as ICollabRouteService
        // The last argument is true when the collaborator is not in the same enterprise as the
        // owner.
        service.gotoCollabMemberDetail(pageInterface, collaber, collaberListData.getValue()?.findSelf(), director, !collaber.same_enterprise_with_owner)
    }
}
