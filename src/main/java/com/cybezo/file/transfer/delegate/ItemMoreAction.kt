package com.cybezo.file.transfer.delegate

import android.view.View
import com.cybezo.io.upload.UploadHelper
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.model.transfer.UploadState

/**
 * A tap on the state button of an upload row: a running or queued upload is paused, a paused,
 * failed or network-waiting one goes back into the queue.
 */
class ItemMoreAction(private val record: NewUploadRecord) {
    operator fun invoke(view: View) {
        val state = record.state
        if (UploadState.isExecuting(state) || UploadState.isWaiting(state) || UploadState.isReady(state)) {
            UploadHelper.INSTANCE.pause(record)
        } else if (UploadState.isPaused(state) || UploadState.isFailed(state) || UploadState.isWaitingForNet(state)) {
            UploadHelper.INSTANCE.upload(record)
        }
    }
}
