/*
 * Internal callbacks for one record's lifecycle: enqueue, readiness for upload, progress with a
 * permission-error flag, success, failure with its exception, and state changes.
 */
package com.cybezo.process.collection.upload

import com.cybezo.model.transfer.CollectionUploadRecord

internal interface CollectionUploadInternalListener {
    fun onEnqueued(record: CollectionUploadRecord)
    fun onFailed(record: CollectionUploadRecord, e: Exception)
    fun onProgress(record: CollectionUploadRecord, isPermissionError: Boolean)
    fun onReadyForUpload(record: CollectionUploadRecord)
    fun onSucceed(record: CollectionUploadRecord)
    fun onStateChanged(record: CollectionUploadRecord)
}
