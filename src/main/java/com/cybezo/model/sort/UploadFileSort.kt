/*
 * Orders upload records by addedTime, which getTime supplies to the base class's compareTime
 * together with Order.asc.
 */
package com.cybezo.model.sort

import com.cybezo.model.transfer.NewUploadRecord

class UploadFileSort : Sort<NewUploadRecord>() {
    override fun compare(lhs: NewUploadRecord, rhs: NewUploadRecord): Int {
        return compareTime(lhs, rhs, Order.asc)
    }

    override fun getTime(record: NewUploadRecord): Long {
        return record.addedTime
    }
}
