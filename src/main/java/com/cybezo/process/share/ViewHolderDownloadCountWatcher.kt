/*
 * Validates the download-count input after each edit. It reports the holder settings'
 * downloadLimit() together with the parsed count to viewInterface. Empty or zero input shows the
 * tip, and empty input is reported as 0.
 */
package com.cybezo.process.share

import android.text.Editable
import android.text.TextUtils
import android.view.View
import com.cybezo.R
import com.cybezo.process.share.view.SimpleTextWatcher

internal class ViewHolderDownloadCountWatcher(val holder: ShareV2PermissionActivity.ViewHolder) : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable?) {
        if (TextUtils.isEmpty(editable)) {
            holder.downloadTipView.visibility = View.VISIBLE
            holder.downloadTipText.setText(holder.activity.getString(R.string.share_preview_count_too_small_tips))
            holder.viewInterface.onDownloadCountChanged(holder.sharedLinkSettings.downloadLimit(), 0)
        } else {
            // Parsing through BigInteger caps long digit strings at Int.MAX_VALUE instead of
            // letting them overflow.
            var count = editable.toString().toBigInteger().coerceAtMost(Int.MAX_VALUE.toBigInteger()).toInt()
            when {
                count == 0 -> {
                    holder.downloadTipView.visibility = View.VISIBLE
                    holder.downloadTipText.setText(holder.activity.getString(R.string.share_preview_count_too_small_tips))
                }
                // A maximum of 0 or less means there is no cap. With a cap of 20, typing 35
                // rewrites the text to 20 and reports 20. The rewrite runs this watcher again, and
                // that pass hides the tip.
                holder.sharedLink.share_max_download_limit > 0 && count > holder.sharedLink.share_max_download_limit -> {
                    // clamp to the enterprise maximum
                    count = holder.sharedLink.share_max_download_limit
                    editable!!.delete(0, editable.length)
                    editable.append(count.toString())
                }
                else ->
                    holder.downloadTipView.visibility = View.GONE
            }
            holder.viewInterface.onDownloadCountChanged(holder.sharedLinkSettings.downloadLimit(), count)
        }
    }
}
