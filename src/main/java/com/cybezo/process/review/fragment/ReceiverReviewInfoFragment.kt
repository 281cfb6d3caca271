package com.cybezo.process.review.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.common.ReviewUtils

/**
 * The page of a review for a reviewer: everything the visitor page shows, plus, while it is his
 * turn, the review actions: agree, reject, or send the review back to an earlier step. Each opens
 * the text page for the remark; the review is loaded again afterwards.
 */
class ReceiverReviewInfoFragment : VisitorReviewInfoFragment() {

    override fun onActionBarReady(manager: ActionLayoutManager?) {
        val process = reviewProcess
        val builder = ActionLayoutManager.Params.builder()
        builder.title(getString(R.string.review_detail)).showBack(true)
                .leftClickListener(View.OnClickListener { handleBackPressed() })
        if (process != null && process.is_valid && !process.is_closed && ReviewUtils.isCurrentUserReviewer(process)) {
            builder.rightText(getString(R.string.more)).rightClickListener(View.OnClickListener { showReviewMenu(process) })
        }
        (manager ?: actionLayoutManager)?.setParams(builder.build())
    }

    private fun showReviewMenu(process: ReviewProcess) {
        val labels = arrayOf(getString(R.string.agreed), getString(R.string.reject), getString(R.string.back))
        AlertDialog.Builder(activity)
                .setItems(labels) { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        0 -> redirectorPresenter.openAtInputForResult(this, process.review.id)
                        1 -> redirectorPresenter.openAtInputForReply(this, process.review.id)
                        // the step to send back to is picked on the process page first
                        else -> redirectorPresenter.openReviewProcessForResult(this, process)
                    }
                }
                .show()
    }

    override fun showReviewProcess(reviewProcess: ReviewProcess) {
        super.showReviewProcess(reviewProcess)
        onActionBarReady(actionLayoutManager)
    }

    /**
     * After an action (request 8) the review is loaded again: it is no longer the user's turn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val process = reviewProcess
        if (requestCode == 8 && resultCode == Activity.RESULT_OK && process != null) {
            infoPresenter.getReviewInfo(process.id)
        }
    }
}
