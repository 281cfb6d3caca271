package com.cybezo.process.review.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.base.widget.addmember.EditMemberPresenter
import com.cybezo.contacts.addcontact.ColleagueSelectActivity
import com.cybezo.model.DataTypes
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.process.review.common.ReviewUtils

/**
 * The page of a review for the one who started it: everything the visitor page shows, plus, while
 * the review runs, a "more" menu that changes its visitors, closes the review and, when the review
 * was sent back to him, edits and resubmits it.
 */
class OwnerReviewInfoFragment : VisitorReviewInfoFragment() {

    override fun onActionBarReady(manager: ActionLayoutManager?) {
        val process = reviewProcess
        val builder = ActionLayoutManager.Params.builder()
        builder.title(getString(R.string.review_detail)).showBack(true)
                .leftClickListener(View.OnClickListener { handleBackPressed() })
        if (process != null && process.is_valid && !process.is_closed) {
            builder.rightText(getString(R.string.more)).rightClickListener(View.OnClickListener { showOwnerMenu(process) })
        }
        (manager ?: actionLayoutManager)?.setParams(builder.build())
    }

    private fun showOwnerMenu(process: ReviewProcess) {
        val labels = ArrayList<String>()
        val actions = ArrayList<Runnable>()
        // The review waits for the owner to commit again after it was sent back.
        if (ReviewUtils.isCommitReviewing(process)) {
            labels.add(getString(R.string.recommit_review))
            actions.add(Runnable { redirectorPresenter.openReviewEdit(this, process, ArrayList()) })
        }
        labels.add(getString(R.string.review_visitor))
        actions.add(Runnable {
            startActivityForResult(ColleagueSelectActivity.newIntent(context, ArrayList<User>(process.visitors ?: ArrayList())), REQUEST_VISITORS)
        })
        labels.add(getString(R.string.close))
        actions.add(Runnable { confirmClose(process) })
        AlertDialog.Builder(activity)
                .setItems(labels.toTypedArray()) { dialog, which ->
                    dialog.dismiss()
                    actions[which].run()
                }
                .show()
    }

    private fun confirmClose(process: ReviewProcess) {
        AlertDialog.Builder(activity)
                .setMessage(getString(R.string.closed_review))
                .setPositiveButton(getString(R.string.close)) { dialog, _ ->
                    dialog.dismiss()
                    operatorPresenter.closeReview(process, process.review.id)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    /**
     * A closed review has no more actions.
     */
    override fun updateProcess(enableRemind: Boolean, reviewProcess: ReviewProcess) {
        showReviewProcess(reviewProcess)
        onActionBarReady(actionLayoutManager)
    }

    override fun showReviewProcess(reviewProcess: ReviewProcess) {
        super.showReviewProcess(reviewProcess)
        onActionBarReady(actionLayoutManager)
    }

    /**
     * After the review was edited and resubmitted (request 8) it is loaded again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val process = reviewProcess
        if (requestCode == 8 && resultCode == Activity.RESULT_OK && process != null) {
            infoPresenter.getReviewInfo(process.id)
        }
        // the visitors picked replace the review's visitors
        if (requestCode == REQUEST_VISITORS && resultCode == Activity.RESULT_OK && process != null) {
            val picked = EditMemberPresenter.getMembers(data?.extras) ?: ArrayList()
            operatorPresenter.updateVisitors(process.review.id, ArrayList(picked.filterIsInstance<Contact>()))
        }
    }

    override fun onVisitorsUpdated(result: ResultBundle<DataTypes.SimpleResponse>) {
        reviewProcess?.let { infoPresenter.getReviewInfo(it.id) }
    }

    companion object {
        private const val REQUEST_VISITORS = 62
    }
}
