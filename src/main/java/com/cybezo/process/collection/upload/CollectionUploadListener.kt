/*
 * Public callbacks for a record's upload lifecycle: start, waiting, progress, finish, error with
 * its exception, pause and cancel, each given the affected record.
 */
package com.cybezo.process.collection.upload

import com.cybezo.model.transfer.CollectionUploadRecord

interface CollectionUploadListener {
    fun onStart(record: CollectionUploadRecord)
    fun onError(record: CollectionUploadRecord, e: Exception)
    fun onWaiting(record: CollectionUploadRecord)
    fun onProgress(record: CollectionUploadRecord)
    fun onFinish(record: CollectionUploadRecord)
    fun onCancel(record: CollectionUploadRecord)
    fun onPause(record: CollectionUploadRecord)
}
