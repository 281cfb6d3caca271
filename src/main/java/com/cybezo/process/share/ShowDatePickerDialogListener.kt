/*
 * Turns a date chosen in the picker into an expiry: it updates the date view, builds 23:59 on that
 * day in the default time zone, and passes it as Unix seconds to the presenter and the optional
 * callback.
 */
package com.cybezo.process.share

import com.cybezo.process.share.ShareV2PermissionActivity.OnDateSetChanged
import com.cybezo.process.share.ShareV2PermissionActivity.ViewHolder
import com.cybezo.widget.datetimepicker.date.DatePickerDialog
import org.joda.time.DateTime

internal class ShowDatePickerDialogListener(private val holder: ViewHolder, private val changed: OnDateSetChanged?) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(dialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, while Joda's is one-based, so monthOfYear 0 becomes
        // month 1.
        holder.dateTimeSet().setDate(year, monthOfYear + 1, dayOfMonth)
        val newDate = DateTime(year, monthOfYear + 1, dayOfMonth, 23, 59)
        holder.presenter().onExpireTimeChanged(newDate.millis / 1000)
        changed?.onDateChanged(newDate.millis / 1000)
    }
}
