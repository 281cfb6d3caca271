/*
 * Validates the preview-count input after each edit. It reports the holder settings'
 * previewLimit() together with the parsed count to viewInterface. Empty or zero input shows the
 * too-small tip, and empty input is reported as 0.
 */
package com.cybezo.process.share

import android.text.Editable
import android.text.TextUtils
import android.view.View
import com.cybezo.R
import com.cybezo.process.share.view.SimpleTextWatcher

internal class PreviewCountWatcher(val holder: ShareV2PermissionActivity.ViewHolder) : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable?) {
        if (TextUtils.isEmpty(editable)) {
            holder.previewCountTip.visibility = View.VISIBLE
            holder.previewCountTipText.setText(holder.activity.getString(R.string.share_preview_count_too_small_tips))
            holder.viewInterface.onPreviewCountChanged(holder.sharedLinkSettings.previewLimit(), 0)
        } else {
            // Parsing through BigInteger keeps long digit strings from overflowing, so 99999999999
            // becomes Int.MAX_VALUE (2147483647).
            var count = editable.toString().toBigInteger().coerceAtMost(Int.MAX_VALUE.toBigInteger()).toInt()
            when {
                count == 0 -> {
                    holder.previewCountTip.visibility = View.VISIBLE
                    holder.previewCountTipText.setText(holder.activity.getString(R.string.share_preview_count_too_small_tips))
                }
                // A maximum of 0 or less means there is no cap. With a cap of 100, typing 150
                // rewrites the text to 100 and reports 100. The rewrite runs this watcher again,
                // and that pass hides the tip.
                holder.sharedLink.share_max_preview_limit > 0 && count > holder.sharedLink.share_max_preview_limit -> {
                    // clamp to the enterprise maximum and keep the cursor at the end
                    count = holder.sharedLink.share_max_preview_limit
                    editable!!.delete(0, editable.length)
                    editable.append(count.toString())
                    holder.previewCountInput.setSelection(holder.previewCountInput.text.length)
                }
                else ->
                    holder.previewCountTip.visibility = View.GONE
            }
            holder.viewInterface.onPreviewCountChanged(holder.sharedLinkSettings.previewLimit(), count)
        }
    }
}
