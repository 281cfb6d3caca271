package com.cybezo.process.collection.upload

import com.cybezo.model.transfer.CollectionUploadRecord

/**
 * markReady calls onReadyForUpload only after the record state is set to ready_for_upload.
 */
internal interface CollectionUploadInternalListener {
    fun onStart(record: CollectionUploadRecord)
    fun onError(record: CollectionUploadRecord, e: Exception)
    fun onStateChanged(record: CollectionUploadRecord, updatePageNo: Boolean)
    fun onReadyForUpload(record: CollectionUploadRecord)
    fun onCanceled(record: CollectionUploadRecord)
    fun onPaused(record: CollectionUploadRecord)
}
