package com.cybezo.process.approval.model

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoComments

/**
 * Hands loaded approval comments to the callback on the UI thread: the comment model takes them
 * and the callback gets its rows (title, then the comments or the empty row).
 */
internal class ApprovalCommentPostExecute(private val processable: ApprovalCommentItemsProcessable,
                                          private val result: ResultBundle<ReviewInfoComments>) : Runnable {
    override fun run() {
        val exception = result.exception
        if (exception != null) {
            processable.callback.onError(exception)
            return
        }
        processable.model.setComments(result.data?.review_comments)
        processable.callback.onSuccess(processable.model.getItems())
    }
}
