/*
 * Shows the preview-count row while the preview-limit checkbox is checked, and reports each change
 * to viewInterface. Checking refills the count input from permission's previewLimit(), and
 * unchecking hides the count tip.
 */
package com.cybezo.process.share

import android.view.View
import android.widget.CompoundButton

class PreviewLimitCheckedListener(val holder: ShareV2PermissionActivity.ViewHolder, val permission: ShareV2PermissionActivity.Permission) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        holder!!.previewCountLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
        holder!!.viewInterface.onPreviewLimitCheckedChanged(buttonView, isChecked)
        if (isChecked) {
            holder!!.previewCountInput.setText(permission.previewLimit().toString())
        } else {
            holder!!.previewCountTip.visibility = View.GONE
        }
    }
}
