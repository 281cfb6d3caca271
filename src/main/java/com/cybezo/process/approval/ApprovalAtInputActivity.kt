/*
 * Screen for writing the text that goes with an approval review action (pass, reject or comment),
 * with support for @ mentions. It is opened through the companion's intent builders, which pass
 * the action and review id; onCreate reads them, picks the hint, and wires the counter watcher and
 * the mention watcher. Tapping tvAt or typing a mention asks commentPresenter to pick users, and
 * the picked users come back through showShareUsers as [id:name] tokens. The right action button
 * calls operatorPresenter to pass or reject, or calls commentPresenter to send a comment.
 * Presenter callbacks set hasResult and close the screen through onBackPressed, which sets the
 * activity result.
 */
package com.cybezo.process.approval

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.comments.AtTextWatcher
import com.cybezo.file.comments.TextReplaceSpan
import com.cybezo.model.Comment
import com.cybezo.model.department.Department
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.process.approval.presenter.ApprovalCommentPresenter
import com.cybezo.process.approval.view.IApprovalCommentView
import com.cybezo.process.review.ReviewAtInputActivity
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewOperatorView
import java.io.Serializable
import java.util.regex.Pattern

class ApprovalAtInputActivity : BaseActionBarActivity(), IApprovalCommentView, IReviewOperatorView {

    private lateinit var action: String
    private var comment: Comment? = null
    private var reviewId: Long = -1
    private var targetId: Long = -1

    private lateinit var etContent: EditText
    private lateinit var tvLimit: TextView
    private lateinit var tvAt: TextView

    private lateinit var commentPresenter: ApprovalCommentPresenter

    private lateinit var atTextWatcher: AtTextWatcher

    /**
     * Keeps the counter and the right button in step with the text. For example, 12 characters
     * show "12/500" and enable the button, and clearing the text disables it again.
     */
    private val mWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            val length = editable.length
            tvLimit.text = length.toString() + "/" + maxLength

            val actionLayoutManager = actionLayoutManager
            if (editable.isNotEmpty()) {
                actionLayoutManager?.setRightEnabled(true)
            } else {
                actionLayoutManager?.setRightEnabled(false)
            }
        }
    }

    /**
     * Used as a completion callback: it stores visible as whether a result is reported, then
     * closes the screen.
     */
    override fun setCancelVisible(visible: Boolean) {
        hasResult = visible
        onBackPressed()
    }

    /**
     * Left empty on purpose, because this screen has no delete control.
     */
    override fun setDeleteVisible(visible: Boolean) {
    }

    override fun setRemindEnabled(visible: Boolean) {
        hasResult = visible
        onBackPressed()
    }

    /**
     * Registered under pageName in onCreate and removed under the same key in onDestroy.
     */
    private lateinit var operatorPresenter: ReviewOperatorPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_at_input)

        // Only createIntentWithContact puts this extra, so from createIntent it is null.
        val contact = intent.getSerializableExtra("contact") as Contact?
        action = intent.getStringExtra("action").toString()
        reviewId = intent.getLongExtra("reviewId", -1)
        targetId = intent.getLongExtra("targetId", -1)
        etContent = findViewById(R.id.et_content)
        tvLimit = findViewById(R.id.tv_limit)
        tvAt = findViewById(R.id.tv_at)
        // The mention callback uses commentPresenter, which is only assigned further down. It runs
        // on user input, after onCreate has finished.
        atTextWatcher = object : AtTextWatcher(this, etContent) {
            override fun onAtInput(bundle: Bundle) {
                commentPresenter.selectAtUsers(this@ApprovalAtInputActivity, reviewId)
            }
        }

        tvLimit.text = "0/" + maxLength
        // The LengthFilter caps input at 500 characters, so the counter tops out at "500/500".
        etContent.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        etContent.addTextChangedListener(mWatcher)
        etContent.addTextChangedListener(atTextWatcher)
        if (action == actionPass) {
            etContent.hint = getString(R.string.review_pass_hint)
        } else if (action == actionReject) {
            etContent.hint = getString(R.string.review_reject_hint)
        } else if (action == ReviewAtInputActivity.actionBack) {
            etContent.hint = getString(R.string.review_back_hint)
        } else if (action == actionComment) {
            etContent.hint = getString(R.string.report_comment)
        }
        tvAt.setOnClickListener { commentPresenter.selectAtUsers(this, reviewId) }
        // With a contact, the mention prefix is shown as the hint, and hasContact makes the send
        // step put that hint in front of the typed text.
        if (contact != null) {
            hasContact = true
            setHintWithMentions(etContent, contact)
        }
        commentPresenter = ApprovalCommentPresenter(this, this)
        operatorPresenter = ReviewOperatorPresenter(this)
        operatorPresenter.addView(pageName, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("action", action)
        outState.putLong("reviewId", reviewId)
        outState.putLong("targetId", targetId)

    }

    override fun onDestroy() {
        super.onDestroy()
        operatorPresenter.removeView(pageName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        commentPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The same name is the key for the operator presenter registration and for the loading dialog.
     */
    override fun getPageName(): String =
        ApprovalAtInputActivity::class.java.simpleName

    override fun showComments(comments: List<Comment>) {
    }

    override fun showComment(comment: Comment?) {}

    /**
     * A null comment leaves hasResult false, so the caller receives RESULT_CANCELED.
     */
    override fun onCommentResult(comment: Comment?) {
        this.comment = comment
        hasResult = comment != null
        onBackPressed()
    }

    /**
     * The bottom-out transition is applied after finishing, so the screen leaves downward.
     */
    override fun finish() {
        super.finish()
        CybezoAnimationUtils.transitionBottomOut(this)
    }

    override fun showLoading() {
        ReviewUtils.showLoading(this, pageName)
    }

    override fun hideLoading() {
        ReviewUtils.dismissLoading(this, pageName)
    }

    /**
     * Rebuilds the whole text as the part before the cursor, then one token per user, then the
     * part after the cursor. Only tokens after the first get a leading "@" from this method.
     * Example: text "hi @" with the cursor at 4, user id 7 "Ann", then Department group_id 2
     * "Ops", gives "hi @[7:Ann] @[g-2:Ops] ".
     */
    override fun showShareUsers(list: List<User>?) {
        if (null == list || list.isEmpty()) return
        val content = etContent.text.toString()
        val cursor = etContent.selectionStart
        val strPre = content.substring(0, cursor)
        val mMentionText = StringBuilder(strPre)
        var i = 0
        val N = list.size
        while (i < N) {
            val user = list[i]
            if (i > 0) {
                mMentionText.append("@")
            }
            // Department is checked first and uses group_id, while other group users use id. Both
            // get the "g-" prefix; plain users do not.
            if (user is Department) {
                mMentionText.append("[").append("g-").append(user.group_id).append(":").append(user.name).append("]")
            } else if (!user.is_group()) {
                mMentionText.append("[").append(user.id).append(":").append(user.name).append("]")
            } else {
                mMentionText.append("[").append("g-").append(user.id).append(":").append(user.name).append("]")
            }
            mMentionText.append(" ")
            i++
        }

        // When the cursor is at the end, nothing follows the inserted tokens.
        if (cursor < content.length) {
            val strEndContent = content.substring(cursor)
            mMentionText.append(strEndContent)
        }
        // The text is set through atTextWatcher rather than on etContent directly. Afterwards the
        // cursor moves to the end of the whole text, not to just after the inserted tokens.
        atTextWatcher.setText(mMentionText.toString())
        etContent.setSelection(etContent.text.length)
    }

    /**
     * Set only by the presenter callbacks; onBackPressed reads it to choose RESULT_OK or
     * RESULT_CANCELED.
     */
    private var hasResult = false

    override fun onBackPressed() {
        //隐藏键盘
        SystemHelper.hideSoftInput(etContent)
        // With a comment, the result intent carries it under "comment"; the pass and reject
        // callbacks return an empty intent. The second setResult repeats the same code and intent.
        if (hasResult) {
            val resultIntent = Intent()
            if (comment != null) {
                resultIntent.putExtra("comment", comment as Serializable)
                setResult(RESULT_OK, resultIntent)
            }
            setResult(Activity.RESULT_OK, resultIntent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        super.onBackPressed()
    }

    private fun setHintWithMentions(view: TextView, user: User) {
        val hint = context.getString(R.string.report) + "@" + "[" + user.id + ":" + user.name + "]" + "："
        val spannableString = SpannableString(hint)
        try {
            val p = Pattern.compile("@\\[(.+?)(\\d*?):(.+?)\\]", Pattern.CASE_INSENSITIVE)
            val m = p.matcher(hint)
            while (m.find()) {
                val originText = m.group()
                val usernameId = originText.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val text = "@" + usernameId[1].replace("]", "")
                val span = TextReplaceSpan(text)
                spannableString.setSpan(span, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            view.hint = spannableString
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private var hasContact: Boolean = false

    /**
     * The left button always cancels; the action decides the title, the right label and its
     * handler. Only the comment branch sets an initial enabled state, and mWatcher toggles it
     * afterwards. actionLayoutManager must be non-null here or the !! throws.
     */
    override fun initActionContent(): Boolean {
        val builder = ActionLayoutManager.Params.builder().leftText(getString(R.string.cancel))
                .leftClickListener(View.OnClickListener { onBackPressed() })
        if (action == actionPass) {
            builder.title(getString(R.string.comment_of_behavior_review)).rightText(getString(R.string.agreed))
                    .rightClickListener(View.OnClickListener {
                        operatorPresenter.passReview(reviewId, etContent.text.toString())
                    })
        } else if (action == actionReject) {
            builder.title(getString(R.string.comment_of_behavior_review)).rightText(getString(R.string.reject))
                    .rightClickListener(View.OnClickListener {
                        operatorPresenter.rejectReview(reviewId, etContent.text.toString())
                    })
        } else if (action == actionComment) {
            builder.title(getString(R.string.comment)).rightText(getString(R.string.announce))
                    .rightClickListener(View.OnClickListener {
                        // Shows a toast instead of sending when the text is empty.
                        if (TextUtils.isEmpty(etContent.text)) {
                            showToast(getString(R.string.please_enter_comment), ToastType.info)
                        } else {
                            // The hint's string still holds the raw "@[id:name]：" text, since
                            // spans do not change the characters, so the raw mention token is sent
                            // ahead of the typed text.
                            if (hasContact && !TextUtils.isEmpty(etContent.hint)) {
                                commentPresenter.sendComment(reviewId, etContent.hint.toString() + etContent.text.toString());
                            } else {
                                commentPresenter.sendComment(reviewId, etContent.text.toString())
                            }
                        }
                    })
            if (TextUtils.isEmpty(etContent.text)) {
                builder.rightEnabled(false)
            } else {
                builder.rightEnabled(true)
            }
        }

        actionLayoutManager!!.setParams(builder.build())
        return true
    }

    /**
     * The action values are the strings passed in the "action" extra; maxLength is also the
     * LengthFilter limit.
     */
    companion object {

        val actionPass = "ACTION_PASS"
        val actionReject = "ACTION_REJECT"
        val actionComment = "ACTION_COMMENT"
        private val maxLength = 500

        fun createIntent(context: Context, action: String, reviewId: Long): Intent {
            val intent = Intent(context, ApprovalAtInputActivity::class.java)
            intent.putExtra("action", action)
            intent.putExtra("reviewId", reviewId)
            return intent
        }

        /**
         * Always opens in comment mode, with the contact used for the mention hint.
         */
        fun createIntentWithContact(context: Context, reviewId: Long, contact: Contact): Intent {
            val intent = Intent(context, ApprovalAtInputActivity::class.java)
            intent.putExtra("action", actionComment)
            intent.putExtra("reviewId", reviewId)
            intent.putExtra("contact", contact)
            return intent
        }
    }
}
