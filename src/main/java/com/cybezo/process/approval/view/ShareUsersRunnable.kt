/*
 * Fits a list of shared user names onto one line of a TextView. It lays the text out at the view's
 * content width. If the text wraps, it cuts the text near the end of the first line, moves the cut
 * back to the start of a user name, and appends a clickable label built from the users' count that
 * opens the user dialog through ShareApprovalView.
 */
package com.cybezo.process.approval.view

import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.cybezo.R
import com.cybezo.model.user.User
import com.cybezo.widget.clickspan.CybezoClickableSpan

internal class ShareUsersRunnable(private val shareView: ShareApprovalView, private val textView: TextView, private val builder: SpannableStringBuilder, private val context: Context, private val users: List<User>, private val offsets: IntArray) : Runnable {

    override fun run() {
        val width = textView.width - textView.paddingLeft - textView.paddingRight
        val layout = StaticLayout(builder, textView.paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        // More than one line: cut the text and append a clickable "and N more" label
        if (layout.lineCount > 1) {
            val omitSpan = SpannableString(" " + context.getString(R.string.omit_someone, users.size))
            val span = CybezoClickableSpan(users, Color.parseColor("#69a0ff"))
            span.setOnSpanClickListener { shareView.showUserDialog(it) }
            omitSpan.setSpan(span, 0, omitSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The cut leaves room for the label plus two characters and never goes below 0; for
            // example, a line end of 40 and a 10-character label give an index of 28.
            var index = (layout.getLineEnd(0) - omitSpan.length - 2).coerceAtLeast(0)
            // Move the cut back to the start of the user name it falls into
            for (i in offsets.indices) {
                val offset = offsets.get(i)
                // With offsets [0, 12, 30, 40, 52], index 28 lies between 12 and 30, so the cut
                // moves to 12.
                if ((i < offsets.size - 2) && (offset < index) && (index < offsets[i + 1])) {
                    index = offset
                    break
                }
            }
            builder.delete(index, builder.length).append(omitSpan)
        }
        textView.text = builder
        // LinkMovementMethod lets the label's clickable span receive taps, and the transparent
        // highlight hides the press colour.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }
}
