/*
 * Sends the action bar back button through the activity's normal back handling.
 */
package com.cybezo.process.share

import android.view.View

internal class UpdateActionBarBackListener(private val activity: ShareV2PermissionActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
