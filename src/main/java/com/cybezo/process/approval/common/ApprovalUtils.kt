/*
 * Turns the integer codes on approval records into BehaviorType and ApprovalAction values and
 * derives an ApprovalStatus for a process. It binds that status and a shortened reviewer list onto
 * two TextViews. Status, pending checks and reviewer names all read entry 1 of the definition
 * history as the step under review, so each process needs at least two entries. It also shows or
 * dismisses a tagged loading dialog and builds a review download URL.
 */
package com.cybezo.process.approval.common

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.framework.BaseActivity
import com.cybezo.model.AppDataCache
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.approval.ApprovalActor
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.model.user.User
import com.cybezo.net.serverconfig.ServiceConfig
import com.garvonix.aop.annotation.Safe

class ApprovalUtils {

    companion object {

        /**
         * Any code outside 1 to 4, including 0 or a negative one, yields Unknow.
         */
        fun toBehaviorType(type: Int): BehaviorType {
            when (type) {
                1 -> return BehaviorType.Move
                2 -> return BehaviorType.Copy
                3 -> return BehaviorType.Share
                4 -> return BehaviorType.Download
            }
            return BehaviorType.Unknow
        }

        /**
         * Compares ids only, against the cached user info.
         */
        fun isCurrentUser(user: User): Boolean {
            val currentUser = AppDataCache.getUserInfo()
            return currentUser.getId() == user.getId()
        }

        /**
         * True when the current user is among the step's reviewers with an action mapped to
         * Untreated; unknown codes map there too, so a reviewer with action 5 still counts as
         * pending.
         */
        fun isUserPendingReview(request: ApprovalProcess): Boolean {
            val currentUser = AppDataCache.getUserInfo()
            if (request.review.process_definition_history[1].review_users.any {
                        it.user.id == currentUser.id && toApprovalAction(it.action) == ApprovalAction.Untreated
                    }) {
                return true
            }
            return false
        }

        fun bindReviewStatus(context: Context, tvReviewer: TextView, tvStatus: TextView, process: ApprovalProcess) {
            val nextStep = process.review.process_definition_history[1]
            // Names are built before the status is known, so even finished processes need at least
            // one reviewer on this step, as buildReviewerNames reads its first entry.
            val names = buildReviewerNames(context, nextStep.review_users)
            when (getStatus(process)) {
                ApprovalStatus.Reviewing -> {
                    tvReviewer.text = names.toString()
                    tvStatus.text = context.getString(R.string.in_behavior_review)
                    val user = process.user
                    // The in-review color depends on whether the current user submitted the
                    // process or someone else did.
                    if (!isCurrentUser(user)) {
                        tvStatus.setTextColor(Color.parseColor("#ff9526"))
                    } else
                        tvStatus.setTextColor(Color.parseColor("#848484"))
                }
                ApprovalStatus.Passed -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.passed)
                    tvStatus.setTextColor(Color.parseColor("#00cf72"))
                }
                ApprovalStatus.Rejected -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.not_pass)
                    tvStatus.setTextColor(Color.parseColor("#ff5555"))
                }
                ApprovalStatus.Closed -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.is_closed)
                    tvStatus.setTextColor(Color.parseColor("#ff5555"))
                }
                ApprovalStatus.Invalid -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.is_invalid)
                    tvStatus.setTextColor(Color.parseColor("#848484"))
                }
            }
        }

        @Safe
        fun getStatus(process: ApprovalProcess): ApprovalStatus {
            // Validity is checked before closure, so an invalid closed process reports Invalid;
            // after that, action 2 gives Rejected, 0 or any unknown code gives Reviewing, and only
            // 1 gives Passed.
            if (!process.is_valid) {
                return ApprovalStatus.Invalid
            }
            if (process.is_closed) {
                return ApprovalStatus.Closed
            }
            val nextStep = process.review.process_definition_history[1]
            val action = toApprovalAction(nextStep.action)
            if (action == ApprovalAction.Reject) {
                return ApprovalStatus.Rejected
            }
            if (action == ApprovalAction.Untreated) {
                return ApprovalStatus.Reviewing
            }
            return ApprovalStatus.Passed
        }

        fun toApprovalAction(action: Int): ApprovalAction {
            when (action) {
                0 -> return ApprovalAction.Untreated
                1 -> return ApprovalAction.Pass
                2 -> return ApprovalAction.Reject
            }
            // Unknown codes fall back to Untreated, the same as 0.
            return ApprovalAction.Untreated
        }

        /**
         * Only the first name is shortened, and omit_someone is appended with the full reviewer
         * count when there is more than one. "Alexander Smith" reaches 8 at "Alexande", the next
         * letter makes 9, giving "Alexande...". An empty list throws on users[0].
         */
        fun buildReviewerNames(context: Context, users: List<ApprovalActor>): StringBuilder {
            var size = users.size
            val name = users[0].user.name
            var count = 0
            val builder = StringBuilder()
            // Letters, digits and spaces count as one, other characters as two; cut off past 8
            for (index in name.indices) {
                val c = name[index]
                if (c.isLowerCase() || c.isUpperCase() || c == ' ' || c.isDigit()) {
                    count++
                } else {
                    count += 2
                }
                if (count <= 8) {
                    builder.append(c)
                } else if (index < name.length) {
                    builder.append("...")
                    break
                }
            }
            if (size > 1) {
                builder.append(context.getString(R.string.omit_someone, size))
            }
            return builder
        }

        /**
         * Pair with dismissLoading using the same tag so the dialog shown here is the one
         * dismissed.
         */
        fun showLoading(activityContext: BaseActivity, tag: String) {
            val builder = LoadingBuilder.builder()
            builder.message(activityContext.getString(R.string.loading)).build().show(activityContext.supportFragmentManager, tag)
        }

        fun dismissLoading(activityContext: BaseActivity, tag: String) {
            LoadingBuilder.dismiss(activityContext.supportFragmentManager, tag)
        }

        /**
         * For item id 42 and review id 7 this appends "/42?behavior_review_id=7" to the configured
         * download URL.
         */
        fun buildBehaviorReviewUrl(item: FileItem, behaviorReviewId: Long): String {
            return "${ServiceConfig.getDownloadUrl()}/${item.id}?behavior_review_id=${behaviorReviewId}"
        }
    }
}
