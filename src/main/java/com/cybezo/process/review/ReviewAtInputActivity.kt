/*
 * Collects text for one review step, chosen by the "action" extra: pass, reject, send back to a
 * target, or post a comment. The action picks the input hint, the title and what the right
 * action-bar button does. Pass, reject and back go through ReviewOperatorPresenter, and comments
 * go through ReviewCommentPresenter. When a presenter reports back, the callbacks set hasResult
 * and call onBackPressed, which returns RESULT_OK or RESULT_CANCELED and closes the screen. Typing
 * "@" or tapping tvAt asks commentPresenter to pick users, and onAtUsersSelected inserts them as
 * tagged text.
 */
package com.cybezo.process.review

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
import com.cybezo.model.DataTypes
import com.cybezo.model.department.Department
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewOperatorView
import com.cybezo.review.ReviewCommentPresenter
import com.cybezo.review.view.IReviewCommentView
import java.util.regex.Pattern

class ReviewAtInputActivity : BaseActionBarActivity(), IReviewOperatorView, IReviewCommentView {

    companion object {

        /**
         * Caps the input through an InputFilter.LengthFilter and is the denominator of the "n/500"
         * counter.
         */
        private val maxLength = 500
        val actionPass = "ACTION_PASS"
        val actionReject = "ACTION_REJECT"
        val actionBack = "ACTION_BACK"
        val actionComment = "ACTION_COMMENT"

        /**
         * Used for pass, reject or comment; no targetId is put, so targetId stays -1.
         */
        fun createIntent(context: Context, action: String, reviewId: Long): Intent {
            val intent = Intent(context, ReviewAtInputActivity::class.java)
            intent.putExtra("action", action)
            intent.putExtra("reviewId", reviewId)
            return intent
        }

        /**
         * Always starts the back action; targetId is later passed to backReview.
         */
        fun createIntentWithTarget(context: Context, reviewId: Long, targetId: Long): Intent {
            val intent = Intent(context, ReviewAtInputActivity::class.java)
            intent.putExtra("action", actionBack)
            intent.putExtra("reviewId", reviewId)
            intent.putExtra("targetId", targetId)
            return intent
        }

        /**
         * Always starts the comment action; onCreate casts the contact to User, so it must be a
         * User instance.
         */
        fun createIntentWithContact(context: Context, reviewId: Long, contact: Contact): Intent {
            val intent = Intent(context, ReviewAtInputActivity::class.java)
            intent.putExtra("action", actionComment)
            intent.putExtra("reviewId", reviewId)
            intent.putExtra("contact", contact)
            return intent
        }
    }

    private lateinit var action: String
    private lateinit var etContent: EditText
    private lateinit var tvLimit: TextView
    private lateinit var tvAt: TextView
    private lateinit var commentPresenter: ReviewCommentPresenter
    private lateinit var operatorPresenter: ReviewOperatorPresenter
    private lateinit var atTextWatcher: AtTextWatcher
    /**
     * The comment sent through commentPresenter, returned to the caller as the "comment" extra.
     */
    private var comment: Comment? = null
    /**
     * Decides in onBackPressed between RESULT_OK and RESULT_CANCELED; it stays false until a
     * presenter callback sets it, so Cancel yields RESULT_CANCELED.
     */
    private var hasResult = false
    private var withContact = false
    /**
     * -1 marks an extra that was not supplied.
     */
    private var reviewId = -1L
    private var targetId = -1L

    /**
     * Treated as the end of an operation: the flag becomes the result state and the screen closes
     * at once.
     */
    override fun setCancelVisible(visible: Boolean) {
        hasResult = visible
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_at_input)
        val contact = intent.getSerializableExtra("contact") as Contact?
        action = intent.getStringExtra("action").toString()
        reviewId = intent.getLongExtra("reviewId", -1)
        targetId = intent.getLongExtra("targetId", -1)
        etContent = findViewById(R.id.et_content) as EditText
        tvLimit = findViewById(R.id.tv_limit) as TextView
        tvAt = findViewById(R.id.tv_at) as TextView
        // commentPresenter is assigned further down, but this callback runs only on later user
        // input, by which point it is set.
        atTextWatcher = object : AtTextWatcher(this, etContent) {
            override fun onAtInput(bundle: Bundle) {
                commentPresenter.selectAtUsers(this@ReviewAtInputActivity, reviewId)
            }
        }

        tvLimit!!.text = "0/${maxLength}"
        // Input past 500 characters is dropped by the filter, so the counter never exceeds
        // 500/500.
        etContent.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        etContent.addTextChangedListener(textWatcher)
        // Both watchers stay attached: the first updates the counter and button state, the second
        // detects "@" input.
        etContent.addTextChangedListener(atTextWatcher)

        if (action == actionPass) {
            etContent.hint = getString(R.string.review_pass_hint)
        } else if (action == actionReject) {
            etContent.hint = getString(R.string.review_reject_hint)
        } else if (action == actionBack) {
            etContent.hint = getString(R.string.review_back_hint)
        } else if (action == actionComment) {
            etContent.hint = getString(R.string.report_comment)
        }

        // Like the watcher callback, this runs only after commentPresenter is assigned below.
        tvAt.setOnClickListener { commentPresenter.selectAtUsers(this, reviewId) }
        if (contact != null) {
            withContact = true
            setHintWithAtSpans(etContent, contact as User)
        }
        commentPresenter = ReviewCommentPresenter(this, this)
        operatorPresenter = ReviewOperatorPresenter(this)
        // Registered under pageName; onDestroy removes the same key.
        operatorPresenter.addView(pageName, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same keys the intent uses.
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

    override fun finish() {
        super.finish()
        // The bottom-out transition runs after every finish, including the one from onBackPressed.
        CybezoAnimationUtils.transitionBottomOut(this)
    }

    override fun onCommentSent(comment: Comment?) {
        this.comment = comment
        // A null comment leaves hasResult false, so the caller gets RESULT_CANCELED.
        hasResult = comment != null
        onBackPressed()
    }

    /**
     * Same completion handling as setCancelVisible.
     */
    override fun setEditable(visible: Boolean) {
        hasResult = visible
        onBackPressed()
    }

    /**
     * Same completion handling as setCancelVisible.
     */
    override fun setRemindEnabled(visible: Boolean) {
        hasResult = visible
        onBackPressed()
    }

    override fun onOperationStart() {
        ReviewUtils.showLoading(this, pageName)
    }

    override fun onOperationEnd() {
        ReviewUtils.dismissLoading(this, pageName)
    }

    override fun showComments(bundle: DataTypes.ReviewInfoBundle?, comments: List<Comment>?) {
        // do nothing here
    }

    override fun updateComment(comment: Comment?) {
        // do nothing here
    }

    /**
     * Inserts tags at the cursor; for example text "hi @", cursor 4, users Ann (id 5) and Bob (id
     * 7) give "hi @[5:Ann] @[7:Bob] ".
     */
    override fun onAtUsersSelected(list: List<User>?) {
        if (list == null || list.isEmpty()) {
            return
        }
        val text = etContent!!.text.toString()
        val selection = etContent!!.selectionStart
        val result = StringBuilder(text.substring(0, selection))
        for (i in list.indices) {
            val user = list[i]
            // Only users after the first get their own "@" prefix.
            if (i > 0) {
                result.append("@")
            }
            // Departments are tagged with group_id and a "g-" prefix, other groups with id and
            // "g-", plain users with id alone.
            if (user is Department) {
                result.append("[g-").append(user.group_id).append(":").append(user.name)
                        .append("]")
            } else if (!user.is_group()) {
                result.append("[").append(user.id).append(":").append(user.name).append("]")
            } else {
                result.append("[g-").append(user.id).append(":").append(user.name).append("]")
            }
            result.append(" ")
        }
        // Text after the cursor is kept after the inserted tags.
        if (selection < text.length) {
            result.append(text.substring(selection))
        }
        // Goes through atTextWatcher so its own handling sees the new text; the cursor then moves
        // to the end.
        atTextWatcher.setText(result.toString())
        etContent!!.setSelection(etContent!!.text.length)
    }

    override fun onBackPressed() {
        // The keyboard is hidden before the screen closes on every exit path.
        SystemHelper.hideSoftInput(etContent)
        if (hasResult) {
            val intent = Intent()
            if (comment != null) {
                intent.putExtra("comment", comment)
                setResult(Activity.RESULT_OK, intent)
            }
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        // The base implementation finishes the activity, which triggers the animation in finish.
        super.onBackPressed()
    }

    /**
     * Puts the contact tag into the hint, not the text, so the user cannot delete it while typing;
     * the send handler prepends it.
     */
    private fun setHintWithAtSpans(view: TextView, contact: User) {
        // For contact id 12 named Ann this builds the report string followed by "@[12:Ann]：".
        val contentBuilder = StringBuilder(context.getString(R.string.report) + "@")
        contentBuilder.append("[").append(contact.id).append(":").append(contact.name).append("]")
        contentBuilder.append("：")
        val content = contentBuilder.toString()

        val spannableString = SpannableString(content)
        val pattern = "@\\[(.+?)(\\d*?):(.+?)\\]"
        try {
            val m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(content)
            while (m.find()) {
                val space = m.group()
                // "@[12:Ann]" splits on ":" into "@[12" and "Ann]", so realGroup[1] without "]"
                // yields the display text "@Ann".
                val group = space.split(":".toRegex())
                val realGroup = group.dropLastWhile { it.isEmpty() }.toTypedArray()
                val selectedText = "@" + realGroup[1].replace("]", "")
                val span = TextReplaceSpan(selectedText)
                // The span covers the whole match, from "@" through "]".
                spannableString.setSpan(span, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            view.hint = spannableString
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Built during construction, so it is ready when onCreate attaches it.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val length = s.length
            // For example 12 characters show "12/500".
            tvLimit!!.text = "$length/$maxLength"
            // Empty text disables the right button; any text enables it.
            actionLayoutManager?.setRightEnabled(!(s.isEmpty()))
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // do nothing here
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // do nothing here
        }
    }

    /**
     * Key for presenter view registration and for the loading dialog shown during operations.
     */
    override fun getPageName(): String =
        ReviewAtInputActivity::class.java.simpleName

    /**
     * Cancel calls onBackPressed with hasResult still false, giving RESULT_CANCELED; the right
     * button depends on the action.
     */
    override fun initActionContent(): Boolean {
        val params = ActionLayoutManager.Params.builder()
                .leftText(getString(R.string.cancel))
                .leftClickListener(View.OnClickListener { onBackPressed() })

        if (action == actionPass) {
            params.title(getString(R.string.comment_of_review))
                    .rightText(getString(R.string.agreed))
                    .rightClickListener(View.OnClickListener {
                        // Each of these sends the current text as typed, which may be empty.
                        operatorPresenter.passReview(reviewId, etContent.text.toString())
                    })
        } else if (action == actionReject) {
            params.title(getString(R.string.comment_of_review))
                    .rightText(getString(R.string.reject))
                    .rightClickListener(View.OnClickListener {
                        operatorPresenter.rejectReview(reviewId, etContent.text.toString())
                    })
        } else if (action == actionBack) {
            params.title(getString(R.string.comment_of_review))
                    .rightText(getString(R.string.back))
                    .rightClickListener(View.OnClickListener {
                        operatorPresenter.backReview(reviewId, targetId, etContent.text.toString())
                    })
        } else if (action == actionComment) {
            params.title(getString(R.string.comment))
                    .rightText(getString(R.string.announce))
                    .rightClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Empty input shows a toast instead of sending.
                            if (TextUtils.isEmpty(etContent!!.text)) {
                                showToast(getString(R.string.please_enter_comment), ToastType.info)
                            } else {
                                // With a preset contact the "@contact:" prefix lives in the hint and is sent with the text
                                var content = if (withContact && !TextUtils.isEmpty(etContent!!.hint)) etContent!!.hint.toString() + etContent!!.text.toString() else etContent!!.text.toString()
                                // The reply arrives in onCommentSent, which closes the screen.
                                commentPresenter.sendComment(reviewId, content, null, 0)
                            }
                        }
                    })
                    .rightEnabled(!TextUtils.isEmpty(etContent!!.text))
        }
        val params1 = params.build()
        // Returning true tells the base class the action bar was configured here.
        actionLayoutManager!!.setParams(params1)
        return true
    }
}
