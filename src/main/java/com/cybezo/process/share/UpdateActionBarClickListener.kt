/*
 * Save button of the action bar: after the validity and password checks, it submits the
 * permissions only if something changed, and otherwise it closes with RESULT_CANCELED.
 */
package com.cybezo.process.share

import android.app.Activity
import android.view.View
import com.cybezo.R
import com.cybezo.base.dialog.toast.ToastType

internal class UpdateActionBarClickListener(private val activity: ShareV2PermissionActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!activity.isValid()) {
            activity.showToast(activity.getString(R.string.share_perms_valid_tips), ToastType.info)
            return
        }
        if (!activity.isPasswordValid(activity.presenter().passwordKey())) {
            activity.showPasswordError()
            return
        }
        // An unchanged form finishes without a needless submit.
        if (activity.hasChanged()) activity.submitPermissions()
        else {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }
}
