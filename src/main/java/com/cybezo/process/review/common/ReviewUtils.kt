/*
 * Turns a review process into display state and writes it into views. getRecentReviewInfo picks
 * the current node, taking the stored recent_review_info or else one found in
 * process_definition_history. getReviewStatus, isPendingReviewer, isCommitReviewing and
 * showReviewStatus all build on that node and map its raw int codes through toReviewAction and
 * toReviewNodeType. Current-user checks read the user from AppDataCache. Helpers for the loading
 * dialog, version labels and a serialization-based deepCopy sit alongside.
 */
package com.cybezo.process.review.common

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.framework.BaseActivity
import com.cybezo.model.AppDataCache
import com.cybezo.model.process.review.ReviewActor
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.process.review.ReviewNodeInfo
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.User

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class ReviewUtils {
    companion object {
        /**
         * 显示评审状态
         */
        fun showReviewStatus(context: Context, tvReviewer: TextView, tvStatus: TextView, process: ReviewProcess) {
            // The recent node and reviewer names are only resolved for statuses that display them.
            val recentReviewNode by lazy { getRecentReviewInfo(process) }
            // reviewerNames is evaluated only in the non-commit Reviewing branch and the Back
            // branch, so buildReviewerNames' need for a non-empty reviewer list matters only
            // there.
            val reviewers by lazy { recentReviewNode.review_users }
            val reviewerNames by lazy { buildReviewerNames(context, reviewers) }

            // Invalid and Closed return before any node is looked up, so those two branches render
            // even when no recent node exists.
            val status = getReviewStatus(process)
            val nodeType by lazy { toReviewNodeType(recentReviewNode.type) }
            val isCurrentReviewer by lazy { isCurrentUserReviewer(process) }

            when (status) {
                ReviewStatus.Reviewing -> {
                    // A Reviewing commit node means the process waits for files to be resubmitted,
                    // so no reviewer name is shown.
                    if (nodeType == ReviewNodeType.Commit) {
                        tvReviewer.text = ""
                        tvStatus.text = context.getString(R.string.waitting_for_recommit)
                        if (isCurrentReviewer) {
                            tvStatus.setTextColor(Color.parseColor("#ff9526"))
                        } else {
                            tvStatus.setTextColor(Color.parseColor("#848484"))
                        }
                    } else {
                        tvReviewer.text = reviewerNames.toString()
                        tvStatus.text = context.getString(R.string.reviewing)
                        if (isCurrentReviewer) {
                            tvStatus.setTextColor(Color.parseColor("#ff9526"))
                        } else {
                            tvStatus.setTextColor(Color.parseColor("#848484"))
                        }
                    }
                }
                ReviewStatus.Passed -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.passed)
                    tvStatus.setTextColor(Color.parseColor("#00cf72"))
                }
                ReviewStatus.Rejected -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.not_pass)
                    tvStatus.setTextColor(Color.parseColor("#ff5555"))
                }
                // Back shows the reviewers alongside the same waiting-for-recommit text that the
                // commit node uses.
                ReviewStatus.Back -> {
                    tvReviewer.text = reviewerNames.toString()
                    tvStatus.text = context.getString(R.string.waitting_for_recommit)
                    tvStatus.setTextColor(Color.parseColor("#ff9526"))

                }
                ReviewStatus.Closed -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.is_closed)
                    tvStatus.setTextColor(Color.parseColor("#ff5555"))
                }
                ReviewStatus.Invalid -> {
                    tvReviewer.text = ""
                    tvStatus.text = context.getString(R.string.is_invalid)
                    tvStatus.setTextColor(Color.parseColor("#848484"))
                }
            }
        }

        /**
         * 获取评审状态
         */
        fun getReviewStatus(process: ReviewProcess): ReviewStatus {

            // Validity is checked before closure, so a process that is both invalid and closed
            // reports Invalid.
            if (!process.is_valid) {
                return ReviewStatus.Invalid
            }
            if (process.is_closed) {
                return ReviewStatus.Closed
            }

            val recentReviewNode = getRecentReviewInfo(process)

            // Only the recent node's action decides the remaining statuses; e.g. action 3 maps to
            // Back and yields status Back.
            val action = toReviewAction(recentReviewNode.action)
            when (action) {
                ReviewAction.Reject -> return ReviewStatus.Rejected
                ReviewAction.Pass -> return ReviewStatus.Passed
                ReviewAction.Back -> return ReviewStatus.Back
                ReviewAction.Untreated -> return ReviewStatus.Reviewing
            }
        }

        /**
         * Codes outside 0..3 fall back to Untreated, which getReviewStatus reports as Reviewing.
         */
        fun toReviewAction(code: Int): ReviewAction {
            when (code) {
                0 -> return ReviewAction.Untreated
                1 -> return ReviewAction.Pass
                2 -> return ReviewAction.Reject
                3 -> return ReviewAction.Back
                else -> return ReviewAction.Untreated
            }
        }

        /**
         * 当前用户是否是评审人
         */
        fun isCurrentUserReviewer(process: ReviewProcess): Boolean {
            return isPendingReviewer(process, AppDataCache.getUserInfo() as User)
        }

        /**
         * 指定用户是否是评审人
         */
        fun isPendingReviewer(process: ReviewProcess, user: User): Boolean {
            val recentReviewInfo = getRecentReviewInfo(process)
            // Only Single and Multiple nodes are searched, and a user counts only if listed there
            // and not yet complete, so a reviewer who has already acted gets false.
            if (recentReviewInfo.type == ReviewNodeType.Single.ordinal || recentReviewInfo.type == ReviewNodeType.Multiple.ordinal) {
                recentReviewInfo.review_users.forEach {
                    if (it.user.id == user.id) {
                        if (!it.is_complete) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * The owner of a review who has a review step pending himself sees the review as a
         * reviewer, so that he can act on it.
         */
        fun isOwnerExcluded(process: ReviewProcess): Boolean {
            return isCurrentUserReviewer(process)
        }

        /**
         * 当前用户是否参与过评审
         */
        fun isUserInvolved(process: ReviewProcess): Boolean {
            // The whole history is scanned, including definition entries, so a user merely
            // assigned to a step counts as involved.
            val nodes = process.review.process_definition_history

            val userInfo = AppDataCache.getUserInfo()

            nodes.forEach {
                // History mixes ReviewNodeDefinition entries, which list users directly, with
                // ReviewNodeInfo entries, which wrap each user in a ReviewActor.
                if (it is ReviewNodeDefinition) {
                    if (it.users.any { it.id == userInfo.id }) {
                        return true
                    }
                } else if (it is ReviewNodeInfo) {
                    if (it.review_users.any { it.user.id == userInfo.id }) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * 判断当前用户是否是评审的拥有者
         */
        fun isProcessOwner(process: ReviewProcess): Boolean {
            return AppDataCache.getUserInfo().id == process.user.id
        }

        fun isCommitReviewing(process: ReviewProcess): Boolean {
            val reviewInfo = getRecentReviewInfo(process)
            val status = getReviewStatus(process)
            return toReviewNodeType(reviewInfo.type) == ReviewNodeType.Commit && status == ReviewStatus.Reviewing
        }

        fun getRecentReviewInfo(process: ReviewProcess): ReviewNodeInfo {
            // The stored recent_review_info takes precedence; history is scanned only when it is
            // null.
            var recentReviewInfo: ReviewNodeInfo? = process.review.recent_review_info
            if (recentReviewInfo == null) {
                val nodes = process.review.process_definition_history
                for ((index, baseReviewNode) in nodes.withIndex()) {
                    // The match is the first ReviewNodeInfo that is incomplete, or complete and
                    // either last or followed by a ReviewNodeDefinition. E.g. [Info complete, Info
                    // complete, Definition] picks index 1, and [Info complete, Info incomplete]
                    // also picks index 1.
                    if ((baseReviewNode is ReviewNodeInfo && !baseReviewNode.is_complete) ||
                            index == nodes.lastIndex && baseReviewNode is ReviewNodeInfo && baseReviewNode.is_complete ||
                            (baseReviewNode is ReviewNodeInfo && index < nodes.lastIndex && baseReviewNode.is_complete && nodes.get(index + 1) is ReviewNodeDefinition)
                    ) {
                        recentReviewInfo = baseReviewNode as ReviewNodeInfo
                        break
                    }
                }
            }
            // If neither the field nor the scan yields a node, this throws NullPointerException,
            // so callers need a process with at least one matching node.
            return recentReviewInfo!!
        }

        /**
         * Names only the first reviewer, shortened by display width, plus an omit_someone suffix
         * carrying the total count when there are several; users must not be empty.
         */
        fun buildReviewerNames(context: Context, users: List<ReviewActor>): StringBuilder {
            val size = users.size
            val user = users[0].user
            val userName = user.name
            var currentWidth = 0
            var stringBuilder = StringBuilder()
            for ((index, char) in userName.withIndex()) {
                when {
                    // Characters that are neither cased letters, digits nor spaces, such as CJK,
                    // count as width 2; all others count as 1.
                    !char.isLowerCase() && !char.isUpperCase() && char != ' ' && !char.isDigit() -> currentWidth += 2
                    else -> currentWidth++
                }
                // Output stops once width passes 8; e.g. "abcdefghij" reaches 9 at "i", giving
                // "abcdefgh...". Four two-width characters fit exactly, while a fifth reaches 10
                // and is cut.
                if (currentWidth > 8) {
                    if (index < userName.length) {
                        stringBuilder.append("...")
                    }
                    break
                }
                stringBuilder.append(char)
            }
            // size counts the first reviewer too, so three reviewers pass 3 to the string.
            if (size > 1) {
                stringBuilder.append(context.getString(R.string.omit_someone, size))
            }
            return stringBuilder
        }

        /**
         * Codes 1 to 3 map to Commit, Single and Multiple; anything else is Unknow, which
         * getReviewNodeTypeName renders as an empty string.
         */
        fun toReviewNodeType(code: Int): ReviewNodeType {
            when {
                code == 1 -> return ReviewNodeType.Commit
                code == 2 -> return ReviewNodeType.Single
                code == 3 -> return ReviewNodeType.Multiple
                else -> return ReviewNodeType.Unknow
            }
        }

        fun getReviewNodeTypeName(context: Context, type: ReviewNodeType): String {
            when (type) {
                ReviewNodeType.Unknow -> return ""
                ReviewNodeType.Commit -> return context.getString(R.string.commit_file)
                ReviewNodeType.Multiple -> return context.getString(R.string.muliti_review)
                ReviewNodeType.Single -> return context.getString(R.string.single_review)
            }
        }

        fun getVersionText(item: ReviewFileItem): String {
            // Versions of zero or below get no label; version 3 gives "V3".
            return if (item.version > 0) "V${item.version}" else ""
        }

        /**
         * The tag identifies the dialog in the fragment manager, so dismissLoading must be called
         * with the same tag.
         */
        fun showLoading(activityContext: BaseActivity, tag: String) {
            LoadingBuilder.builder().message(activityContext.getString(R.string.loading)).build()
                    .show(activityContext.supportFragmentManager, tag)
        }

        fun dismissLoading(activityContext: BaseActivity, tag: String) {
            LoadingBuilder.dismiss(activityContext.supportFragmentManager, tag)
        }

        /**
         * deep copy object
         */
        fun <T> deepCopy(o: T): T? {
            // Round-trips the object through Java serialization, so o and everything it references
            // must be serializable.
            try {
                //写入字节流
                val baos = ByteArrayOutputStream()
                val oos = ObjectOutputStream(baos)
                oos.writeObject(o)
                val result = baos.toByteArray()

                val bais = ByteArrayInputStream(result)
                val oii = ObjectInputStream(bais)
                // The deserialized object is cast to T unchecked.
                return oii.readObject() as T
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

            // Null comes back only when IOException or ClassNotFoundException is thrown;
            // NotSerializableException is an IOException and lands here, while other exceptions
            // propagate.
            return null
        }
    }
}
