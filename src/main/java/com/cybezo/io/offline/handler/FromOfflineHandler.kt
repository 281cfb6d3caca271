package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.RxEncryption
import com.cybezo.io.offline.OfflineUtils
import com.cybezo.io.offline.rx.RxOffline
import com.cybezo.model.transfer.NewOfflineRecord
import com.bravilia.transfermanager.download.DownloadConfig
import com.bravilia.transfermanager.download.DownloadManager
import com.bravilia.transfermanager.id.UrlPathIdGenerator
import io.reactivex.android.schedulers.AndroidSchedulers

class FromOfflineHandler(manager: DownloadManager, record: NewOfflineRecord, listener: OfflineInternalListener) :
        OfflineHandler(record, listener) {
    /**
     * The download and encryption helpers belong to this handler, so pause and cancel can stop
     * both stages.
     */
    private val offline = RxOffline(manager)
    private val encryption = RxEncryption()

    override fun start() {
        super.start()
        val item = record.fileItem
        val targetPath = OfflineUtils.joinPath(
                OfflineUtils.OFFLINE_CACHE_DIR,
                OfflineUtils.getCacheFileName(item, OfflineUtils.getPreviewCategory(item))
        )
        // Downloads into the offline cache and then encrypts. TaskStatePredicate records download
        // progress and passes only the completion state. EncryptionMapper switches to encryption
        // with this handler's RxEncryption. OfflineEncryptObserver reports progress, success,
        // waiting for network or failure.
        offline.offline(
                url = record.offlineUrl,
                targetPath = OfflineUtils.OFFLINE_CACHE_DIR,
                targetName = OfflineUtils.getCacheFileName(item, OfflineUtils.getPreviewCategory(item)),
                config = DownloadConfig.Builder()
                        .withRange(
                                if (record.current > 0) record.current else 0,
                                if (record.total > 0) record.total else 0
                        )
                        .withIdGenerator(UrlPathIdGenerator(record.offlineUrl, targetPath))
                        .build()
        ).observeOn(AndroidSchedulers.mainThread())
                .filter(TaskStatePredicate<Any>(this))
                .flatMap(EncryptionMapper<Any, Any>(this, targetPath, item))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OfflineEncryptObserver(this))
    }

    override fun cancel() {
        super.cancel()
        offline.cancel()
        encryption.release()
    }

    override fun pause() {
        super.pause()
        offline.pause()
        encryption.release()
    }

    companion object {
        /**
         * Gives EncryptionMapper access to the private encryption instance.
         */
        fun getEncryption(handler: FromOfflineHandler): RxEncryption {
            return handler.encryption
        }
    }


}
