/*
 * Runs the approval comment screen on top of CommentPresenter. It loads a review's comments on a
 * TaskBuilder task, and it sends and deletes comments through NetEngine. Loaded and sent comments
 * reach the view on the main thread, either posted directly or through observeOn. Deleting asks
 * for confirmation first. Users picked in the at-select screen come back through onActivityResult
 * and are shown as share users.
 */
package com.cybezo.process.approval.presenter

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.cybezo.CybezoRedirector
import com.cybezo.R
import com.cybezo.api.ApprovalApi
import com.cybezo.api.ReviewApi
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.SimpleDialogBuilder
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.widget.addmember.EditMemberPresenter
import com.cybezo.ext.router.FragmentResultRouter
import com.cybezo.file.comments.CommentPresenter
import com.cybezo.model.Comment
import com.cybezo.model.DataTypes
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetCallBack
import com.cybezo.net.scene.NetEngine
import com.cybezo.process.approval.view.IApprovalCommentView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

class ApprovalCommentPresenter(pageInterface: BasePageInterface,
                               private val commentView: IApprovalCommentView) : CommentPresenter(pageInterface) {

    /**
     * The fetch blocks inside the task, and its outcome is delivered by the code inside process,
     * not through onResult.
     */
    fun getData(reviewId: Long) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ProcessParam>() {
            @Throws(Exception::class)
            override fun process(params: ProcessParam): ProcessParam? {
                // Runs synchronously inside a TaskBuilder task, and the view update is posted to the
                // main thread from here because process always returns null.
                try {
                    val comments = NetEngine.request(ApprovalApi.getReviewComments(reviewId)).fetchSync() as DataTypes.ReviewInfoComments
                    AndroidSchedulers.mainThread().scheduleDirect {
                        commentView.hideLoading()
                        commentView.showComments(comments.review_comments)
                    }
                } catch (e: NetworkException) {
                    handleError(e)
                }

                return null
            }

            // Left empty because process returns null and has already handed its outcome to the
            // view.
            override fun onResult(param: ProcessParam?, result: ProcessParam?) {

            }
        })
    }

    /**
     * Shows a blocking "sending" dialog and posts the comment. The reply goes to the view, along
     * with any receivers or groups that were filtered out.
     */
    fun sendComment(reviewId: Long, content: String) {
        // A loading dialog that is already shown is treated as a send in progress, so repeated
        // calls return without sending a second request.
        if (LoadingBuilder.isShown(getPage().supportFragmentManager)) {
            return
        }
        var dialog = LoadingBuilder.builder().message(getStringRes(R.string.sending)).build()
        dialog.show(getPage().supportFragmentManager)

        // onTerminateDetach drops the observer references once the stream ends. doFinally
        // dismisses the dialog after success, error or disposal alike, so the dialog never stays
        // up.
        NetEngine.request(ReviewApi.createComment(reviewId, content)).observe()
                .onTerminateDetach()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { LoadingBuilder.dismiss(getPage().supportFragmentManager) })
                .subscribe(object : Observer<DataTypes.CreateCommentResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // The view always gets the response first. The access-exception notice is
                    // shown only afterwards, and only when the response reports one.
                    override fun onNext(response: DataTypes.CreateCommentResponse) {
                        commentView.onCommentResult(response)
                        if (response.hasAccessException()) {
                            showAccessException(response.filtered_out_message_receivers, response.filtered_out_message_groups)
                        }
                    }

                    // Network failures get the send-specific handler, while any other error is
                    // only printed.
                    override fun onError(e: Throwable) {
                        if (e is NetworkException) {
                            handleSendCommentError(e)
                        } else {
                            e.printStackTrace()
                        }
                    }
                })
    }

    /**
     * A Fragment page goes through FragmentResultRouter so that the result returns to that
     * fragment, and any other page launches the activity through ARouter. Both paths pass
     * review_id and use the same request code.
     */
    fun openAtSelect(pageInterface: BasePageInterface, reviewId: Long) {
        if (pageInterface is Fragment) {
            FragmentResultRouter.build(pageInterface as Fragment, "/contacts/activity/ApprovalAtSelectActivity")
                    .withLong("review_id", reviewId)
                    .withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                    .navigate(203)
        } else {
            ARouter.getInstance().build("/contacts/activity/ApprovalAtSelectActivity")
                    .withLong("review_id", reviewId)
                    .withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                    .navigation(pageInterface.baseActivity, 203)
        }
    }


    fun openContactDetail(value: Contact) {
        // value must actually be a User; any other Contact makes the cast throw a
        // ClassCastException.
        CybezoRedirector.openContactDetailForUser(page.baseActivity, value as User)
    }

    /**
     * Matches the chosen action by its localized label, so only the delete label does anything and
     * any other text is ignored.
     */
    fun handleCommentAction(value: Comment, text: String) {
        if (getStringRes(R.string.delete) == text) {
            delete(value)
        }
    }

    /**
     * The dialog is dismissed for any button press, but deleteReal runs only for the positive
     * button.
     */
    fun delete(comment: Comment) {
        var dialog = SimpleDialogBuilder.builder()
                .message(getStringRes(R.string.sure_delete_the_review))
                .positiveText(getStringRes(R.string.delete))
                .negativeText(getStringRes(R.string.ask_next))
                .clickListener(object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> deleteReal(comment)
                        }
                    }
                })
                .build()
        dialog.show(getPage().baseActivity.supportFragmentManager, "comment_delete_dialog")
    }

    /**
     * Runs asynchronously. A reply with success false and any error both leave the view untouched,
     * and errors go to handleError.
     */
    private fun deleteReal(comment: Comment) {
        NetEngine.request(ReviewApi.deleteReviewComment(comment.id))
                .enqueue(object : NetCallBack<DataTypes.SimpleResponse> {
                    override fun onSuccess(response: DataTypes.SimpleResponse) {
                        if (response.success) {
                            commentView.showComment(comment)
                        }
                    }

                    override fun onError(e: Exception) {
                        handleError(e)
                    }
                })
    }


    /**
     * requestCode is not checked. The result is consumed only when it is RESULT_OK and carries a
     * non-empty member list; every other case falls through to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (data != null) {
            val members = EditMemberPresenter.getMembers(data.extras)
            if (members != null && !members.isEmpty() && resultCode == Activity.RESULT_OK) {
                commentView.showShareUsers(members)
                return true
            }
        }
        return super.onActivityResult(requestCode, resultCode, data)
    }

    fun onProcessParam(param: ProcessParam) {

    }
}
