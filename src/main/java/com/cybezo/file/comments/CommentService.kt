/*
 * Opens the file comment list for other modules behind ICommentService, which is registered with
 * ARouter. Both entry points start the same activity for result with request code 32. One
 * identifies the file by id plus display flags. The other hands over a whole message and logs an
 * analytics event first.
 */
package com.cybezo.file.comments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.analysis.AnalysisManager
import com.cybezo.base.analysis.EventType
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.file.comments.file.FileCommentListActivity
import com.cybezo.model.message.Message
import com.cybezo.service.comment.ICommentService

@Route(path = "/comment/service/CommentService")
class CommentService : ICommentService {
    /**
     * FileID, showItemInfo and isFolder arrive together in one bundle. The result reaches
     * activity.onActivityResult with request code 32.
     */
    override fun gotoComments(activity: Activity, fileId: Long, showItemInfo: Boolean, isFolder: Boolean) {
        val intent = Intent(activity, FileCommentListActivity::class.java)
        val bundle = Bundle()
        bundle.putLong("FileID", fileId)
        bundle.putBoolean("showItemInfo", showItemInfo)
        bundle.putBoolean("isFolder", isFolder)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, 32)
        CybezoAnimationUtils.transitionBottomIn(activity)
    }

    override fun gotoCommentForMessage(activity: Activity, msg: Message) {
        // The event is tracked before the page opens, and this path runs no bottom-in transition.
        AnalysisManager.trackEvent(activity, EventType.GotoPage_CommentMessage)
        val intent = Intent(activity, FileCommentListActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("message", msg)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, 32)
    }

    override fun init(context: Context?) {

    }
}
