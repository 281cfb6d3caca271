/*
 * RxZipPreview polls the status of a zip extraction in a blocking loop on the io scheduler,
 * pausing 250 ms between requests. It emits kind 1 while the status is not_started or started, and
 * kind 3 once extraction is complete, which then stops the loop. Any other status emits kind 2.
 * The loop also ends on cancel or on the first exception. The class and its Builder are open.
 */
package com.cybezo.io.preview.rx

import com.cybezo.api.ZipFileApi
import com.cybezo.io.preview.PreviewBullet
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.PreviewType
import com.cybezo.model.preview.ZipRepretationStatus
import com.cybezo.net.scene.NetEngine
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

open class RxZipPreview : RxPreview {
    private var file: FileItem? = null
    private var version: DataTypes.FileVersion? = null
    private var category: PreviewType.Category? = null
    private var folderId: Long = 0
    @Volatile
    private var cancelled: Boolean = false

    /**
     * When the loop returns, no onComplete is sent, so subscribers only learn of completion from
     * the kind-3 bullet.
     */
    override fun observe(): Observable<PreviewBullet> = Observable.create<PreviewBullet> {
        pollExtractStatus(it)

    }.subscribeOn(Schedulers.io())

    /**
     * With a null emitter the loop still polls but reports nothing.
     */
    fun pollExtractStatus(emitter: ObservableEmitter<PreviewBullet>?) {
        // The counter is 1 on the first request and grows by one per pass; it is sent as the last
        // request argument.
        var sampleCount = 0
        while (!cancelled) {
            sampleCount++
            try {
                // A missing version or file is sent as id 0.
                val versionId = version?.id ?: 0L
                val fileId = file?.id ?: 0L
                val response = NetEngine.request(ZipFileApi.fetchFileList(fileId, versionId, folderId, 0, 1, sampleCount)).fetchSync() as DataTypes.ZipFileListResponse?
                response?.takeIf { it.success }?.apply {
                    when (status) {
                        ZipRepretationStatus.not_started.name, ZipRepretationStatus.started.name -> emitter?.onNext(PreviewBullet.withPayload(1, this))
                        ZipRepretationStatus.extract_completed.name -> {
                            emitter?.onNext(PreviewBullet.withPayload(3, this))
                            // Returning here also skips the sleep, so no further request is made.
                            return
                        }

                        else -> emitter?.onNext(PreviewBullet.withPayload(2, this))
                    }
                }
                // An interrupt here throws InterruptedException, which is reported through onError
                // unless the subscriber has already disposed, and ends the loop.
                Thread.sleep(250)
            } catch (e: Exception) {
                // Once the subscriber has disposed, the error is dropped, and the loop breaks
                // either way.
                if (emitter?.isDisposed == false) emitter.onError(e)
                break
            }

        }

    }

    override fun cancel() {
        // The flag is only checked at the top of each pass, so a request already in flight
        // finishes and may still emit.
        cancelled = true
    }

    open class Builder {
        private val preview: RxZipPreview = RxZipPreview()

        fun withFile(file: FileItem?): Builder {
            preview.file = file
            return this
        }

        fun withVersion(version: DataTypes.FileVersion?): Builder {
            preview.version = version
            return this
        }

        fun withFolderId(folderId: Long): Builder {
            preview.folderId = folderId
            return this
        }

        fun withCategory(kind: PreviewType.Category): Builder {
            preview.category = kind
            return this
        }

        fun build(): RxZipPreview {
            return preview
        }
    }
}
