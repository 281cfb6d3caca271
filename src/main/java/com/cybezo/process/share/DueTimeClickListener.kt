/*
 * Opens the holder's due-time picker and stores the picked time, in seconds, in permission. It
 * then reports permission's stored value to viewInterface. The cap at now plus the enterprise
 * maximum applies only when permission already has a due time, so a first pick is stored as it is.
 * When the pick is capped, the due-time label is rewritten and a toast shows the capped date.
 */
package com.cybezo.process.share

import android.view.View
import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.common.logger.Logger
import com.cybezo.model.user.EnterpriseInfo
import java.util.Date

class DueTimeClickListener(val holder: ShareV2PermissionActivity.ViewHolder, val permission: ShareV2PermissionActivity.Permission, val info: EnterpriseInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        holder!!.showDueTimePicker(permission, object : ShareV2PermissionActivity.OnDateSetChanged {
            override fun onDateSet(duty_time: Long) {
                if (!permission.hasDueTime()) {
                    permission.updateDueTime(duty_time)
                } else {
                    // the chosen time may not go past the enterprise maximum (in seconds)
                    val maxLimit = TimeUtils.currentTimeMillis() / 1000 + info.open_share_max_due_time
                    Logger.debug(maxLimit.toString() + "最终选择时间---->:" + duty_time.toString())
                    // For example, now = 1,000,000 s and a maximum of 86,400 s give maxLimit
                    // 1,086,400, so a pick of 1,100,000 is stored as 1,086,400.
                    if (duty_time >= maxLimit) {
                        permission.updateDueTime(maxLimit)
                        holder.updateDueTimeText(permission.dueTime())
                        MessageToast.showText(holder.activity, holder.activity.getString(R.string.share_v2_max_due_time_format, TimeUtils.format(Date(maxLimit * 1000), "yyyy-MM-dd")))
                    } else {
                        permission.updateDueTime(duty_time)
                    }
                }
                holder.viewInterface.onDueTimeChanged(permission.dueTime())

            }
        })
    }
}
