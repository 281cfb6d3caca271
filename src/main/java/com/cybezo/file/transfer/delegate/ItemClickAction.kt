package com.cybezo.file.transfer.delegate

import android.view.View
import com.cybezo.io.upload.UploadHelper
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.model.transfer.UploadState

/**
 * A tap on the row of an upload that is not finished: a failed upload is tried again. The row
 * takes taps only while its record is failed.
 */
class ItemClickAction(private val record: NewUploadRecord) {
    operator fun invoke(view: View) {
        if (UploadState.isFailed(record.state)) {
            UploadHelper.INSTANCE.upload(record)
        }
    }
}
