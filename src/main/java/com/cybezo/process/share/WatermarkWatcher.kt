/*
 * Forwards each edit of the watermark field to the presenter, tagged with the watermark key from
 * the share parameters.
 */
package com.cybezo.process.share

import com.cybezo.process.share.ShareV2PermissionActivity.ViewHolder
import com.cybezo.process.share.view.SimpleTextWatcher

class WatermarkWatcher(private val holder: ViewHolder) : SimpleTextWatcher() {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        holder.presenter().onWatermarkChanged(holder.shareParams().watermarkKey(), s.toString())
    }
}
