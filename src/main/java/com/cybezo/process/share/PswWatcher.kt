/*
 * Watches the password field: it toggles the hint views depending on whether the text is empty,
 * then forwards every change to the presenter under the password key from the share parameters.
 */
package com.cybezo.process.share

import android.text.TextUtils
import android.view.View
import com.cybezo.process.share.ShareV2PermissionActivity.ViewHolder
import com.cybezo.process.share.view.SimpleTextWatcher

class PswWatcher(private val holder: ViewHolder) : SimpleTextWatcher() {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // With an empty password, the password tip shows only when the share info forces a
        // password; the watermark tip shows either way.
        if (TextUtils.isEmpty(s)) {
            if (holder.shareInfo().is_share_force_passwd_switch)
                holder.passwordTip().visibility = View.VISIBLE
            else holder.passwordTip().visibility = View.GONE
            holder.watermarkTip().visibility = View.VISIBLE
        } else {
            // Any typed text hides both tips.
            holder.passwordTip().visibility = View.GONE
            holder.watermarkTip().visibility = View.GONE
        }
        holder.presenter().onPasswordChanged(holder.shareParams().passwordKey(), s.toString())
    }
}
