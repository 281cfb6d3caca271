/*
 * Declares the comment provider, looked up by its route path, which opens the comments for an item
 * id, or for a given message, from an Activity.
 */
package com.cybezo.service.comment

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.model.message.Message

/**评论服务
 */
interface ICommentService : IProvider {
    companion object {
        const val PATH = "/comment/service/CommentService"
    }

    fun gotoComments(activity: Activity, itemId: Long, openCommentPage: Boolean, addInsideBox: Boolean)
    fun gotoCommentForMessage(activity: Activity, message: Message)
}
