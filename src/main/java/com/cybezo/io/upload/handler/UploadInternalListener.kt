/*
 * Callbacks through which a handler reports a record's readiness, state changes, completion,
 * failure and waits for network.
 */
package com.cybezo.io.upload.handler

import com.cybezo.model.transfer.NewUploadRecord

interface UploadInternalListener {
    fun onRecordUpdated(record: NewUploadRecord)
    fun onUploadFailed(record: NewUploadRecord, e: Exception)
    fun onStateChanged(record: NewUploadRecord, resumable: Boolean)
    fun onReadyForUpload(record: NewUploadRecord)
    fun onUploadCompleted(record: NewUploadRecord)
    fun onWaitForNetwork(record: NewUploadRecord)
}
