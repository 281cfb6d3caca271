/*
 * Shows the download-count row while the download-limit checkbox is checked, and reports each
 * change to viewInterface. Checking refills the count input from permission's downloadLimit(), and
 * unchecking hides the download tip.
 */
package com.cybezo.process.share

import android.view.View
import android.widget.CompoundButton

class DownloadLimitCheckedListener(val holder: ShareV2PermissionActivity.ViewHolder, val permission: ShareV2PermissionActivity.Permission) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        holder.downloadCountLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
        holder.viewInterface.onDownloadLimitCheckedChanged(buttonView, isChecked)
        if (isChecked) {
            holder!!.downloadCountInput.setText(permission.downloadLimit().toString())
        } else {
            holder.downloadTipView.visibility = View.GONE
        }
    }
}
