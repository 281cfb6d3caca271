/*
 * Handles a tap on the share-enabled option. It calls switchShareMode(true, ...) before flipping
 * both checks. It then reports to viewInterface and shows the due-time row.
 */
package com.cybezo.process.share

import android.view.View
import com.cybezo.ext.AppDebug
import com.cybezo.model.DataTypes
import com.cybezo.model.user.EnterpriseInfo

class ShareEnabledClickListener(var holder: ShareV2PermissionActivity.ViewHolder, var permission: ShareV2PermissionActivity.Permission, var link: DataTypes.SharedLink, var info: EnterpriseInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        if (holder!!.shareEnabledCheck.isChecked) {
            return
        }
        holder!!.switchShareMode(true, permission, holder!!.sharedLink, link, info)
        holder!!.shareEnabledCheck.isChecked = !holder!!.shareEnabledCheck.isChecked
        holder!!.shareDisabledCheck.isChecked = !holder!!.shareDisabledCheck.isChecked
        holder!!.viewInterface.onShareEnabledSelected(holder!!.shareEnabledCheck)
        holder!!.dueTimeLayout.visibility = View.VISIBLE
        // A due time of 0 or less leaves the label blank. Otherwise the seconds in permission are
        // shown as milliseconds, for example 3600 as 3,600,000.
        if (permission.dueTime() <= 0) {
            holder!!.dueTimeView.setDisplayText("")
        } else {
            AppDebug.debug("dueTime", (permission.dueTime() * 1000).toString())
            holder!!.dueTimeView.setText(permission.dueTime() * 1000)
        }
    }
}
