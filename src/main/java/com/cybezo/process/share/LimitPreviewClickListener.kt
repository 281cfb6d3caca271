/*
 * Handles a tap on the preview option. It flips both checks, hides the download rows, sets
 * preview-only in permission and refreshes the limit views.
 */
package com.cybezo.process.share

import android.view.View

class LimitPreviewClickListener(val holder: ShareV2PermissionActivity.ViewHolder, val permission: ShareV2PermissionActivity.Permission) : View.OnClickListener {
    override fun onClick(v: View) {
        if (holder!!.limitPreviewCheck.isChecked) {
            return
        }
        holder!!.limitDownloadCheck.isChecked = !holder!!.limitDownloadCheck.isChecked
        holder!!.limitPreviewCheck.isChecked = !holder!!.limitPreviewCheck.isChecked
        holder!!.viewInterface.onLimitPreviewSelected(holder!!.limitPreviewCheck)
        holder!!.limitDownloadLayout.visibility = View.GONE
        holder!!.downloadCountLayout.visibility = View.GONE
        // Switching to preview clears the force-op check unless the link's
        // is_share_force_op_limit_switch flag is set.
        if (!holder!!.sharedLink.is_share_force_op_limit_switch) {
            holder!!.forceOpLimitCheck.isChecked = false
        }
        permission.updatePreviewOnly(true)
        holder!!.refreshLimitViews()
    }
}
