package com.cybezo.process.share

import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.common.logger.Logger
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.user.EnterpriseInfo
import com.cybezo.widget.view.DateTimeSet
import java.util.Date

/**
 * Handles an expiry time set in DateTimeSet (milliseconds, 0 for valid forever). A time is capped
 * at now plus the enterprise maximum, in seconds.
 */
internal class DueTimeChangedListener(val holder: ShareV2PermissionActivity.ViewHolder, val permission: ShareV2PermissionActivity.Permission, val info: EnterpriseInfo) : DateTimeSet.OnDateTimeChangedListener {
    override fun onDateTimeChanged(timeMillis: Long) {
        SystemHelper.hideSoftInput(holder.dueTimeView)
        // No due time means valid forever, which is reported as 0.
        if (timeMillis == 0L) {
            holder.dueTimeView.showText(holder.activity.getString(R.string.valid_forever))
            holder.viewInterface.onDueTimeChanged(0L)
            return
        }
        val duty_time = timeMillis / 1000
        // With no due time set yet, the picked value is stored without the cap.
        if (!permission.hasDueTime()) {
            permission.updateDueTime(duty_time)
        } else {
            // the chosen time may not go past the enterprise maximum (in seconds)
            val maxLimit = TimeUtils.currentTimeMillis() / 1000 + info.open_share_max_due_time
            Logger.debug(maxLimit.toString() + "最终选择时间---->:" + duty_time.toString())
            // With now at 1,000,000 s and a maximum of 604,800, the cap is 1,604,800. A
            // pick at or past it stores the cap.
            if (duty_time >= maxLimit) {
                permission.updateDueTime(maxLimit)
                // Date takes milliseconds, hence the multiplication by 1000.
                MessageToast.showText(holder.activity, holder.activity.getString(R.string.share_v2_max_due_time_format, TimeUtils.format(Date(maxLimit * 1000), "yyyy-MM-dd")))
                holder.updateDueTimeText(permission.dueTime())
            } else {
                permission.updateDueTime(duty_time)
            }
        }
        holder.viewInterface.onDueTimeChanged(permission.dueTime())
    }
}
