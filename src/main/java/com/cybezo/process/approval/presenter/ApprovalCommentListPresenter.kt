/*
 * Drives the approval comment list. It forwards requests to an ApprovalCommentModel and reports
 * the outcomes to the list view, and errors go to the base presenter's handleError.
 */
package com.cybezo.process.approval.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.Comment
import com.cybezo.process.approval.model.ApprovalCommentModel
import com.cybezo.process.approval.model.ICallback
import com.cybezo.process.approval.view.IApprovalCommentListView

import java.io.Serializable

class ApprovalCommentListPresenter(pageInterface: BasePageInterface,
                                   private var view: IApprovalCommentListView) : BaseEventPresenter(pageInterface) {

    /**
     * Must be assigned before comments, items or getItems are used; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: ApprovalCommentModel

    val comments: List<Comment>
        get() = model.getComments()

    val items: List<Serializable>
        get() = model.getItems()

    /**
     * The loaded list is not passed to the view; on success the callback only clears the view's
     * comments.
     */
    fun getItems(reviewId: Long) {
        model.getItems(reviewId, object : ICallback<List<Serializable>> {
            override fun onSuccess(result: List<Serializable>) {
                view.clearComments()
            }

            override fun onError(e: Exception) {
                handleError(e)
            }
        })
    }

    /**
     * Updates the model first and then shows the same comment object in the view.
     */
    fun addComment(comment: Comment) {
        model.addComment(comment)
        view.showComment(comment)
    }

}
