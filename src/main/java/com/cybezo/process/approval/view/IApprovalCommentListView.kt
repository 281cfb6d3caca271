/*
 * Declares what an approval comment list screen must do: show one comment or clear all.
 */
package com.cybezo.process.approval.view

import com.cybezo.base.framework.mvp.ViewInterface
import com.cybezo.model.Comment

interface IApprovalCommentListView : ViewInterface {
    fun showComment(comment: Comment)
    fun clearComments()
}
