/*
 * Backs an approval detail screen: it fetches or closes an approval through ApprovalInfoModel,
 * hands the returned process to the view, and edits the cached process in place. Move and copy
 * requests go straight to NetEngine. Each shows a loading message under a tag, then on the UI
 * thread dismisses it under the same tag before telling the view. File open and share both launch
 * FileDownloadActivity from methods annotated with storage permissions, and paired handlers deal
 * with denial. model is lateinit, so it must be assigned before any call that reads it.
 */
package com.cybezo.process.approval.presenter

import android.Manifest
import android.content.Intent
import com.cybezo.R
import com.cybezo.api.ApprovalApi
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.ext.AppDebug
import com.cybezo.file.preview.exportfile.FileDownloadActivity
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.net.scene.NetCallBack
import com.cybezo.net.scene.NetEngine
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.model.ApprovalInfoModel
import com.cybezo.process.approval.model.ICallback
import com.cybezo.process.approval.view.IApprovalInfoView
import com.garvonix.aop.annotation.Intercept
import com.garvonix.aop.annotation.Permission
import com.garvonix.aop.annotation.PermissionDenied
import com.garvonix.aop.annotation.PermissionNoAskDenied
import com.garvonix.aop.annotation.Safe
import java.io.Serializable

class ApprovalInfoPresenter : BaseEventPresenter {

    private var view: IApprovalInfoView
    /**
     * The constructor does not set this, and reading it before assignment throws
     * UninitializedPropertyAccessException; every approval method below reads it.
     */
    lateinit var model: ApprovalInfoModel

    /**
     * Read through the model on each access, so it reflects the in-place edits made by
     * executeApprovalStatus and setBehaviorExecuted.
     */
    val approvalProcess: ApprovalProcess?
        get() = model.getProcess()


    /**
     * The storage permission request rides on the annotation; the body only forwards to the
     * AfterPermission method with the same arguments.
     */
    @Permission(value = *arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), dialogContentRes = "tip_permission_request_storage", showDialog = true)
    fun downloadAndOpenByThird(fragment: BaseFragment, item: FileItem, reviewId: Long) {
        downloadAndOpenByThirdAfterPermission(fragment, item, reviewId)
    }

    @Intercept("storage")
    fun downloadAndOpenByThirdAfterPermission(fragment: BaseFragment, item: FileItem, reviewId: Long) {

        // The download address is built from both the file item and the review id.
        val download_url = ApprovalUtils.buildBehaviorReviewUrl(item, reviewId)

        val intent = Intent()
        intent.setClass(fragment.baseActivity, FileDownloadActivity::class.java!!)
        intent.putExtra("ItemInfo", item as Serializable)
        intent.putExtra("download_url", download_url)
        // Open and share both use request code 0x31, so a result handler cannot tell them apart by
        // request code alone.
        fragment.startActivityForResult(intent, 0x31)
        // Passing 0 and 0 turns off the enter and exit animations; activity!! requires the
        // fragment to be attached.
        fragment.activity!!.overridePendingTransition(0, 0)
    }

    @Permission(value = *arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), dialogContentRes = "tip_permission_request_storage", showDialog = true)
    fun downloadAndShareByThird(fragment: BaseFragment, item: FileItem, reviewId: Long) {
        downloadAndShareByThirdAfterPermission(fragment, item, reviewId)
    }

    @Intercept("storage")
    fun downloadAndShareByThirdAfterPermission(fragment: BaseFragment, item: FileItem, reviewId: Long) {
        val download_url = ApprovalUtils.buildBehaviorReviewUrl(item, reviewId)

        val intent = Intent()
        intent.setClass(fragment.baseActivity, FileDownloadActivity::class.java!!)
        intent.putExtra("ItemInfo", item as Serializable)
        intent.putExtra("download_url", download_url)
        // This extra is the only difference from the open path: ACTION_SEND under "actions" marks
        // the download for sharing.
        intent.putExtra("actions", Intent.ACTION_SEND)
        fragment.startActivityForResult(intent, 0x31)
        fragment.activity!!.overridePendingTransition(0, 0)
    }

    @Safe
    fun executeApprovalStatus(state: Int) {
        // Sets the action of the second history entry, so the list must hold at least two entries
        // or indexing throws.
        model.getProcess().review.process_definition_history[1].action = state
    }

    fun setBehaviorExecuted(isBehaviorExecuted: Boolean) {
        // Like executeApprovalStatus, this edits the cached process in place with no server call.
        model.getProcess().review.is_behavior_executed = isBehaviorExecuted
    }

    constructor(pageInterface: BasePageInterface, view: IApprovalInfoView) : super(pageInterface) {
        this.view = view
    }

    /**
     * On success the view only shows the result; errors go to handleError.
     */
    fun loadApprovalProcess(reviewId: Long) {
        model.getApprovalProcess(reviewId, object : ICallback<ApprovalProcess> {
            override fun onSuccess(result: ApprovalProcess) {
                view.showProcess(result)
            }

            override fun onError(e: Exception) {
                handleError(e)
            }
        })
    }

    fun closeApproval(reviewId: Long) {
        model.closeApproval(reviewId, object : ICallback<ApprovalProcess> {
            override fun onSuccess(result: ApprovalProcess) {
                // The closed process is handed to updateProcess first and then displayed, unlike
                // loadApprovalProcess, which only displays.
                view.updateProcess(result)
                view.showProcess(result)
            }

            override fun onError(e: Exception) {
                handleError(e)
            }
        })
    }

    fun moveItem(reviewId: Long) {
        // The same literal tag later reaches onFinished or onFailed, so the dismiss there finds
        // this loading message.
        showMessage(getStringRes(R.string.loading), "move_item")
        NetEngine.request(ApprovalApi.moveItem(reviewId)).enqueue(object : NetCallBack<DataTypes.ItemMoveResponse> {
            override fun onSuccess(response: DataTypes.ItemMoveResponse) {
                // Both callbacks post to the UI thread, so the dismiss and the view calls run
                // there whatever thread the callback arrives on.
                page.runOnUiThread(Runnable {
                    onFinished("move_item", response)
                })
            }

            override fun onError(e: Exception) {
                page.runOnUiThread(Runnable {
                    onFailed("move_item", e)
                })
            }
        })
    }

    fun copyItem(reviewId: Long) {
        // Same flow as moveItem under the "copy_item" tag; the shared ItemMoveResponse type lets
        // onFinished serve both.
        showMessage(getStringRes(R.string.loading), "copy_item")
        NetEngine.request(ApprovalApi.copyItem(reviewId)).enqueue(object : NetCallBack<DataTypes.ItemMoveResponse> {
            override fun onSuccess(response: DataTypes.ItemMoveResponse) {
                page.runOnUiThread(Runnable {
                    onFinished("copy_item", response)
                })
            }

            override fun onError(e: Exception) {
                page.runOnUiThread(Runnable {
                    onFailed("copy_item", e)
                })
            }
        })
    }

    /**
     * A move or copy answered: the loading message shown under tag goes away and the view learns
     * whether the items went into another storage, where the server finishes the work after it
     * answers, so the answer holds none of the new items.
     */
    private fun onFinished(tag: String, response: DataTypes.ItemMoveResponse) {
        LoadingBuilder.dismiss(page.baseActivity.supportFragmentManager, tag)
        // A null or empty list counts as cross-storage: an empty list gives onMoved(true), while a
        // list with one entry gives onMoved(false).
        val crossStorage = response.files_and_folders == null || response.files_and_folders.isEmpty()
        // Any tag other than "move_item" is treated as a copy.
        if (tag == "move_item") {
            view.onMoved(crossStorage)
        } else {
            view.onCopied(crossStorage)
        }
    }

    private fun onFailed(tag: String, e: Exception) {
        LoadingBuilder.dismiss(page.baseActivity.supportFragmentManager, tag)
        // Dismisses the loading message before reporting the error, in the same order as
        // onFinished.
        handleError(e)
    }

    @PermissionDenied
    fun onPermissionDenied(requestCode: Int, denyList: List<String>) {
        // Logs the request code and the denied list, then shows the same storage tip as
        // onPermissionNoAskDenied.
        AppDebug.debug("Permission", "permissionDenied: $requestCode")
        AppDebug.debug("Permission", "permissionDenied>>>: $denyList")
        MessageToast.showResText(context, R.string.tip_permission_request_storage)
    }

    @PermissionNoAskDenied
    fun onPermissionNoAskDenied(requestCode: Int, missList: List<String>) {
        // Logs only the list, not the request code.
        AppDebug.debug("Permission", "permissionNoAskDenied>>>: $missList")
        MessageToast.showResText(context, R.string.tip_permission_request_storage)

    }
}
