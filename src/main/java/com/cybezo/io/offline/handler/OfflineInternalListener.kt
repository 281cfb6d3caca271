/*
 * Callbacks a handler uses to report each state change of an offline record, from ready through
 * preview, download and encryption to success or failure.
 */
package com.cybezo.io.offline.handler

import com.cybezo.model.transfer.NewOfflineRecord

interface OfflineInternalListener {
    fun onReadyForOffline(record: NewOfflineRecord)
    fun onWaitForNet(record: NewOfflineRecord)
    fun onRecordUpdated(record: NewOfflineRecord)
    fun onPreviewGenerating(record: NewOfflineRecord, generating: Boolean)
    fun onDownloadProgress(record: NewOfflineRecord, sync: Boolean)
    fun onEncryptProgress(record: NewOfflineRecord, sync: Boolean)
    fun onSucceed(record: NewOfflineRecord)
    fun onFailed(record: NewOfflineRecord, e: Exception)
}
