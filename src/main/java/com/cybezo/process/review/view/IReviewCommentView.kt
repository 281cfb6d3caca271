/*
 * A view callback for showing comments; its empty default makes overriding optional.
 */
package com.cybezo.process.review.view

import com.cybezo.model.Comment

/**
 * 评论
 */
interface IReviewCommentView {
    fun showComments(comments: List<Comment>) {

    }
}
