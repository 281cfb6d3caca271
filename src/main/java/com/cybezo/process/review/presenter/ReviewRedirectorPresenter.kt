/*
 * Launches the review screens. Each method builds an Intent for one activity, attaches the review
 * data, and starts it either directly or for a result. Data is attached as Serializable extras for
 * objects, as a Long extra for ids, or through the target activity's own createIntent factory.
 * Most methods then play a bottom-in or right-in transition. The class keeps no state, so calls
 * can come in any order. Callers that launch for a result must handle the matching request code
 * (48, 8 or 43) in onActivityResult, and fragment launches deliver that result to the fragment,
 * not its activity.
 */
package com.cybezo.process.review.presenter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.framework.BaseFragment
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.Contact
import com.cybezo.process.review.ReviewAtInputActivity
import com.cybezo.process.review.ReviewEditActivity
import com.cybezo.process.review.ReviewFileHistoryActivity
import com.cybezo.process.review.ReviewInfoActivity
import com.cybezo.process.review.ReviewInitActivity
import com.cybezo.process.review.ReviewInputActivity
import com.cybezo.process.review.ReviewManagerActivity
import com.cybezo.process.review.ReviewProcessActivity
import java.io.Serializable

class ReviewRedirectorPresenter {

    /**
     * The item must be Serializable at runtime; otherwise the cast throws ClassCastException
     * before anything is launched.
     */
    fun openReviewManager(context: Activity, baseItem: BaseItem) {
        val intent = Intent(context, ReviewManagerActivity::class.java)
        intent.putExtra("item", baseItem as Serializable)
        context.startActivity(intent)
        CybezoAnimationUtils.transitionBottomIn(context)
    }

    /**
     * This is a plain launch with no transition; the id travels as a Long under "review_id".
     */
    fun openReviewInfo(context: Activity, reviewId: Long) {
        val intent = Intent(context, ReviewInfoActivity::class.java)
        intent.putExtra("review_id", reviewId)
        context.startActivity(intent)
    }

    /**
     * It carries the same extra as openReviewInfo, but the calling activity gets request code 48
     * back in onActivityResult.
     */
    fun openReviewInfoForResult(context: Activity, reviewId: Long) {
        val intent = Intent(context, ReviewInfoActivity::class.java)
        intent.putExtra("review_id", reviewId)
        context.startActivityForResult(intent, 48)
    }

    fun openReviewInit(context: Activity, item: BaseItem) {
        val intent = Intent(context, ReviewInitActivity::class.java)
        intent.putExtra("item", item as Serializable)
        context.startActivity(intent)
        CybezoAnimationUtils.transitionBottomIn(context)
    }

    /**
     * The list goes under "ItemLists" rather than "item"; ArrayList is Serializable, so this cast
     * always succeeds.
     */
    fun openReviewInitWithItems(context: Activity, items: ArrayList<FileItem>) {
        val intent = Intent(context, ReviewInitActivity::class.java)
        intent.putExtra("ItemLists", items as Serializable)
        context.startActivity(intent)
        CybezoAnimationUtils.transitionBottomIn(context)
    }

    /**
     * The launch is made from the fragment, so the result with request code 8 arrives in the
     * fragment's onActivityResult.
     */
    fun openReviewEdit(fragment: BaseFragment, reviewProcess: ReviewProcess, fileList: ArrayList<ReviewFileItem>) {
        val intent = Intent(fragment.activity, ReviewEditActivity::class.java)
        intent.putExtra("process", reviewProcess as Serializable)
        // An empty list adds no "fileList" extra, so the receiver finds the key absent instead of
        // seeing an empty list.
        if (!fileList.isEmpty()) {
            intent.putExtra("fileList", fileList as Serializable)
        }
        fragment.startActivityForResult(intent, 8)
        CybezoAnimationUtils.transitionBottomIn(fragment.activity)
    }

    fun openReviewProcess(context: Activity, reviewProcess: ReviewProcess) {
        // This uses the view action with a right-in transition and no result, unlike
        // openReviewProcessForResult, which uses the edit action.
        val intent = ReviewProcessActivity.createIntent(context, ReviewProcessActivity.getViewAction())
        intent.putExtra("process", reviewProcess as Serializable)
        context.startActivity(intent)
        CybezoAnimationUtils.transitionRightIn(context)
    }

    fun openReviewProcessForResult(fragment: BaseFragment, reviewProcess: ReviewProcess) {
        // The fragment must be attached, because fragment.activity!! throws NullPointerException
        // when it is null.
        val intent = ReviewProcessActivity.createIntent(fragment.activity!!, ReviewProcessActivity.getEditAction())
        intent.putExtra("process", reviewProcess as Serializable)
        fragment.startActivityForResult(intent, 8)
        CybezoAnimationUtils.transitionBottomIn(fragment.activity)
    }

    fun openFileHistory(context: Activity, fileId: Long, versionId: Long) {
        // The file and version ids go through the activity's factory; no extras are added here.
        context.startActivity(ReviewFileHistoryActivity.createIntent(context, fileId, versionId))
        CybezoAnimationUtils.transitionBottomIn(context)
    }

    /**
     * This opens the comment action with request code 43; openAtInputWithContact also uses 43, and
     * the other at-input launches use 8.
     */
    fun openAtInput(fragment: BaseFragment, reviewId: Long) {
        fragment.startActivityForResult(
                ReviewAtInputActivity.createIntent(
                        fragment.activity!!,
                        ReviewAtInputActivity.actionComment,
                        reviewId),
                43
        )
        CybezoAnimationUtils.transitionBottomIn(fragment.activity!!)
    }

    fun openAtInputWithContact(fragment: BaseFragment, reviewId: Long, contact: Contact) {
        fragment.startActivityForResult(
                ReviewAtInputActivity.createIntentWithContact(
                        fragment.activity!!,
                        reviewId,
                        contact),
                43
        )
        CybezoAnimationUtils.transitionBottomIn(fragment.activity!!)
    }

    /**
     * This opens the pass action with request code 8. openReviewEdit and
     * openReviewProcessForResult use the same code, so a handler keyed on 8 receives the results
     * of all of them.
     */
    fun openAtInputForResult(fragment: BaseFragment, reviewId: Long) {
        fragment.startActivityForResult(
                ReviewAtInputActivity.createIntent(
                        fragment.activity!!,
                        ReviewAtInputActivity.actionPass,
                        reviewId),
                8
        )
        CybezoAnimationUtils.transitionBottomIn(fragment.activity)
    }

    /**
     * This opens the reject action, with request code 8.
     */
    fun openAtInputForReply(fragment: BaseFragment, reviewId: Long) {
        fragment.startActivityForResult(
                ReviewAtInputActivity.createIntent(
                        fragment.activity!!,
                        ReviewAtInputActivity.actionReject,
                        reviewId),
                8
        )
        CybezoAnimationUtils.transitionBottomIn(fragment.activity!!)
    }

    /**
     * The activity launches this itself, so its own onActivityResult gets code 8; note that
     * targetId and reviewId reach createIntentWithTarget in the reverse of this method's parameter
     * order.
     */
    fun openAtInputFromActivity(context: Activity, targetId: Long, reviewId: Long) {
        context.startActivityForResult(
                ReviewAtInputActivity.createIntentWithTarget(
                        context,
                        reviewId,
                        targetId),
                8
        )
        CybezoAnimationUtils.transitionBottomIn(context)
    }

    fun openReviewInput(context: Activity, maxLength: Int, content: String, hint: String) {
        val intent = ReviewInputActivity.createIntent(
                context,
                maxLength,
                content,
                hint
        )
        // "max" is put onto the intent after createIntent has built it; putExtra replaces any
        // earlier value under the same key.
        intent.putExtra("max", maxLength)
        // TextUtils.isEmpty is true for null or zero-length text, so zero-length content adds no
        // "content" extra here.
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("content", content)
        }
        // The result returns to the activity under request code 43, the same code openAtInput uses
        // from fragments.
        context.startActivityForResult(intent, 43)
        CybezoAnimationUtils.transitionBottomIn(context)
    }
}
