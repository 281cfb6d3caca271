/*
 * Handles a click on the expiry dialog: only the positive button reopens the activity's date
 * picker, with a callback that ignores the chosen date, and then dismisses the dialog.
 */
package com.cybezo.process.share

import android.content.DialogInterface

internal class ExpiredDiedLineDialogListener(private val activity: ShareV2PermissionActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                activity.datePicker().show(activity.presenter(), NoOpDateSetChanged())
                dialog.dismiss()
            }
        }
    }
}
