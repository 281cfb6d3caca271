/*
 * Runs only the encryption stage for a file already in the offline cache, with no download.
 * Progress is delivered on the main thread to a FromEncryptOfflineConsumer. Pause and cancel run
 * the base behaviour first and then release the encryption.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.RxEncryption
import com.cybezo.io.offline.OfflineUtils
import com.cybezo.model.transfer.NewOfflineRecord
import io.reactivex.android.schedulers.AndroidSchedulers

class FromEncryptHandler(record: NewOfflineRecord, listener: OfflineInternalListener) :
        OfflineHandler(record, listener) {
    private val encryption = RxEncryption()

    override fun start() {
        super.start()
        val item = record.fileItem
        // Built the same way as in FromOfflineHandler, so it names the file that the download
        // stage writes.
        val targetPath = OfflineUtils.joinPath(
                OfflineUtils.OFFLINE_CACHE_DIR,
                OfflineUtils.getCacheFileName(item, OfflineUtils.getPreviewCategory(item))
        )
        val consumer = FromEncryptOfflineConsumer(this)
        encryption.encryptFile(targetPath, item.file_version_key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer)
    }

    override fun cancel() {
        super.cancel()
        encryption.release()
    }

    override fun pause() {
        super.pause()
        encryption.release()
    }
}
