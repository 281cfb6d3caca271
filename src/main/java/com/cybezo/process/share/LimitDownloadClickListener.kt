/*
 * Handles a tap on the download option of the download/preview pair. It flips both checks and
 * shows the download rows. It then clears preview-only in permission and refreshes the limit
 * views.
 */
package com.cybezo.process.share

import android.view.View

class LimitDownloadClickListener(val holder: ShareV2PermissionActivity.ViewHolder, val permission: ShareV2PermissionActivity.Permission) : View.OnClickListener {
    override fun onClick(v: View) {
        // If this option is already selected the tap does nothing, so a tap can never uncheck it.
        if (holder!!.limitDownloadCheck.isChecked) {
            return
        }
        holder!!.limitDownloadCheck.isChecked = !holder!!.limitDownloadCheck.isChecked
        holder!!.limitPreviewCheck.isChecked = !holder!!.limitPreviewCheck.isChecked
        holder!!.viewInterface.onLimitDownloadSelected(holder!!.limitDownloadCheck)
        holder!!.limitDownloadLayout.visibility = View.VISIBLE
        holder!!.downloadCountLayout.visibility = View.VISIBLE
        permission.updatePreviewOnly(false)
        holder!!.refreshLimitViews()
    }
}
