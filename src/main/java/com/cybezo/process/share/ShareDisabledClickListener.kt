/*
 * Handles a tap on the share-disabled option. It calls switchShareMode(false, ...) while the
 * checks still show the old mode. It then flips both checks, reports to viewInterface and hides
 * the due-time row.
 */
package com.cybezo.process.share

import android.view.View
import com.cybezo.R
import com.cybezo.model.DataTypes
import com.cybezo.model.user.EnterpriseInfo

class ShareDisabledClickListener(var holder: ShareV2PermissionActivity.ViewHolder, var permission: ShareV2PermissionActivity.Permission, var link: DataTypes.SharedLink, var info: EnterpriseInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        // If this option is already selected, the tap is ignored.
        if (holder!!.shareDisabledCheck.isChecked) {
            return
        }
        holder!!.switchShareMode(false, permission, holder!!.sharedLink, link, info)
        holder!!.shareEnabledCheck.isChecked = !holder!!.shareEnabledCheck.isChecked
        holder!!.shareDisabledCheck.isChecked = !holder!!.shareDisabledCheck.isChecked
        holder!!.viewInterface.onShareDisabledSelected(holder!!.shareEnabledCheck)
        holder!!.dueTimeLayout.visibility = View.GONE
        android.util.Log.d("share_default_due_time:", holder!!.sharedLink.share_default_due_time.toString())
        // A link default of 0 or less makes the share valid forever, and a due time of 0 is stored
        // and reported. Otherwise the stored seconds are shown as milliseconds, for example 3600
        // as 3,600,000, and nothing is reported.
        if (holder!!.sharedLink.share_default_due_time <= 0) {
            android.util.Log.d("share_default_due_time:", holder!!.sharedLink.share_default_due_time.toString())
            holder!!.dueTimeView.setDisplayText(holder!!.activity.getString(R.string.valid_forever))
            permission.updateDueTime(0)
            holder!!.viewInterface.onDueTimeChanged(0)
        } else {
            holder!!.dueTimeView.setText(permission.dueTime() * 1000)
        }
    }
}
