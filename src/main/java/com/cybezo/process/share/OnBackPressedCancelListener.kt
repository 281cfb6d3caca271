/*
 * Handles the cancel button of the bottom sheet shown when leaving the screen: it closes the
 * sheet, then submits the permissions only after the same validity and password checks that the
 * action bar's save button uses.
 */
package com.cybezo.process.share

import android.view.View
import com.cybezo.R
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog
import com.cybezo.base.dialog.bottomsliding.listener.OnCancelClickedListener
import com.cybezo.base.dialog.toast.ToastType

internal class OnBackPressedCancelListener(private val activity: ShareV2PermissionActivity, private val dialog: BottomSlidingNewDialog) : OnCancelClickedListener {
    override fun onCancelClicked(view: View?) {
        dialog.dismissDialog()
        // When a check fails, the screen stays open so the user can correct the input.
        if (!activity.isValid()) {
            activity.showToast(activity.getString(R.string.share_perms_valid_tips), ToastType.info)
            return
        }
        if (!activity.isPasswordValid(activity.presenter().passwordKey())) {
            activity.showPasswordError()
            return
        }
        activity.submitPermissions()
    }
}
