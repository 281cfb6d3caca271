package com.cybezo.process.approval.view

import com.cybezo.file.comments.ICommentView
import com.cybezo.model.Comment
import com.cybezo.model.user.User

interface IApprovalCommentView : ICommentView {

    /**
     * This member is redeclared from ICommentView so the approval comment screen exposes it
     * alongside its loading hooks.
     */
    override fun showShareUsers(users: List<User>?)

    fun showLoading()
    fun hideLoading()

    fun showComments(comments: List<Comment>)

    /**
     * A comment was sent; the screen hands it back to the page that opened it.
     */
    fun onCommentResult(comment: Comment?)

    /**
     * A comment was deleted.
     */
    fun showComment(comment: Comment?)
}
