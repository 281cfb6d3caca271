/*
 * Each tap fills the verification-code input with a new value from ShareUtils.generateCode().
 */
package com.cybezo.process.share

import android.view.View

class VerificationCodeRefreshListener(val holder: ShareV2PermissionActivity.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        holder!!.verificationCodeInput.setText(ShareUtils.generateCode())
    }
}
