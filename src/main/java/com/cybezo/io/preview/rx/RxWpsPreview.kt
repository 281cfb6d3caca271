/*
 * RxWpsPreview polls the server every five seconds on the io scheduler for a representation of a
 * file or version. It emits kind 1 on the first tick, kind 2 while the representation is not
 * ready, and kind 3 with the preview URL once it is generated. The failure statuses end the stream
 * with a NetworkException. The `cancelled` and `completed` flags stop further requests, but the
 * stream itself never completes. The Builder must set category and file before subscribing.
 */
package com.cybezo.io.preview.rx

import android.text.TextUtils
import com.cybezo.api.FileFolderApi
import com.cybezo.common.logger.Logger
import com.cybezo.io.preview.PreviewBullet
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.PreviewType
import com.cybezo.model.preview.Repertation_Status
import com.cybezo.model.preview.Representation
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RxWpsPreview private constructor() : RxPreview {
    @Volatile
    private var cancelled = false
    @Volatile
    private var completed = false
    private lateinit var category: PreviewType.Category
    private var file: FileItem? = null
    private var version: DataTypes.FileVersion? = null
    private var attempt: Long = 0L


    /**
     * The first tick comes at once (index 0). Each inner observable has no subscribeOn, so its
     * blocking fetch runs on the thread that delivered the tick.
     */
    override fun observe(): Observable<PreviewBullet> = Observable.interval(0L, 5L, TimeUnit.SECONDS, Schedulers.io())
        .filter { !cancelled && !completed }
        .flatMap { requestIndex -> createPreviewObservable(requestIndex) }


    override fun cancel() {
        cancelled = true
    }

    private fun createPreviewObservable(requestIndex: Long): Observable<PreviewBullet> = Observable.create {
        // Only the first tick emits kind 1, before its request is made.
        if (requestIndex <= 0L) {
            it.onNext(PreviewBullet.withKind(1))
        }
        // Outside the try, a null file throws here, and `create` turns that into onError.
        val file = file!!
        val fileId = file.id
        try {
            Logger.log("RxWpsPreview:$requestIndex")
            val versionId = version?.id ?: -1L
            // An attempt of zero or less is sent as -1, and the tick index is sent 1-based, so
            // tick 0 sends 1. A null response is replaced by `ensureRepresentation`.
            val representation = (NetEngine.request(FileFolderApi.getRepresentationInfo(fileId, versionId, fileId, if (attempt > 0) attempt else -1L, requestIndex.toInt() + 1, category.name)).fetchSync() as Representation?).ensureRepresentation(category.name)
            when (representation.status) {
                Repertation_Status.file_not_in_final_storage.name, Repertation_Status.generating_failed.name -> {
                    if (!TextUtils.isEmpty(representation.representation_fail_reason)) {
                        try {
                            // `valueOf` throws when the reason is not a constant name, which falls
                            // back to unknown.
                            val excep = NetworkException.NetExcep.valueOf(representation.representation_fail_reason)
                            it.onError(NetworkException(excep))
                        } catch (e: Exception) {
                            it.onError(NetworkException(NetworkException.NetExcep.unknown))
                        }

                    } else {
                        it.onError(NetworkException(NetworkException.NetExcep.unknown))
                    }
                }
                Repertation_Status.generated.name -> {
                    // Setting this before the emit makes later ticks skip their requests.
                    completed = true
                    it.onNext(PreviewBullet.withPayload(3, representation.preview_url))
                }
                else -> {
                    it.onNext(PreviewBullet.withKind(2))
                }
            }
        } catch (e: Exception) {
            // Inside flatMap, an error from any tick terminates the whole polled stream.
            it.onError(e)
        }

    }

    /**
     * A null response becomes a fault representation of the given kind. A representation whose
     * kind is empty gets the category name written into it.
     */
    private fun Representation?.ensureRepresentation(kind: String): Representation = with(this ?: Representation.newFaultRepresentation(kind)) {
        if (TextUtils.isEmpty(this.kind)) {
            this.kind = kind
        }
        return this
    }

    class Builder {
        private val preview = RxWpsPreview()

        fun withFile(file: FileItem?): Builder {
            preview.file = file
            return this
        }

        fun withVersion(version: DataTypes.FileVersion?): Builder {
            preview.version = version
            return this
        }

        fun withAttempt(attempt: Long): Builder {
            preview.attempt = attempt
            return this
        }

        fun withCategory(kind: PreviewType.Category): Builder {
            preview.category = kind
            return this
        }

        fun build(): RxWpsPreview {
            return preview
        }
    }

}
