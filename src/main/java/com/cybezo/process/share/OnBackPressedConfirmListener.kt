/*
 * Confirm button of the leave-screen bottom sheet: it closes the sheet and finishes the activity
 * with RESULT_CANCELED, so the edits are dropped without being submitted.
 */
package com.cybezo.process.share

import android.app.Activity
import android.view.View
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog
import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener

internal class OnBackPressedConfirmListener(private val activity: ShareV2PermissionActivity, private val dialog: BottomSlidingNewDialog) : OnConfirmClickedListener {
    override fun onConfirmClicked(view: View?) {
        dialog.dismissDialog()
        // The caller sees no update.
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
