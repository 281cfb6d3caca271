/*
 * Loads the preview configuration at startup by running two independent tasks on the IO scheduler.
 * One replays the stored JSON into memory; the other fetches fresh JSON from the server, stores it
 * and rebuilds memory from it. The lookup methods delegate to the in-memory cache, so their
 * answers depend on which load has finished.
 */
package com.cybezo.io.preview.dynamic

import android.annotation.SuppressLint
import com.cybezo.net.scene.NetEngine
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object DynamicPreviewManager{

    /**
     * Set once the server JSON is applied; from then on the stored copy, which may be older, is
     * ignored.
     */
    private var networkApplied = false


    @SuppressLint("CheckResult")
    fun init() {
        //直接返回缓存在其它挂起线程消费,并行一个请求更新
         Observable.create<String> { emitter: ObservableEmitter<String> ->
             try {
                 emitter.onNext(DynamicPreviewCache.readJson())
                 emitter.onComplete()
             } catch (e: Exception) {
                 emitter.onError(e)
             }
        }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer<String> { json: String ->
                            synchronized(this) { if (!networkApplied) DynamicPreviewCache.updateMemory(json) }
                        },
                        Consumer<Throwable> { obj: Throwable -> obj.printStackTrace() }
                )
         // If this request fails, the error is only printed and memory keeps whatever the stored
         // JSON provided.
         Observable.create<String> { emitter: ObservableEmitter<String> ->
             try {
                 emitter.onNext(NetEngine.request(DynamicApi.buildInitParams()).fetchString())
                 emitter.onComplete()
             } catch (e: Exception) {
                 emitter.onError(e)
             }
        }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer<String> { json: String ->
                            DynamicPreviewCache.saveJson(json)
                            // Setting the flag and rebuilding under the same lock means a late
                            // stored-JSON update can never overwrite the server result.
                            synchronized(this) {
                                networkApplied = true
                                DynamicPreviewCache.updateMemory(json)
                            }
                        },
                        Consumer<Throwable> { obj: Throwable -> obj.printStackTrace() }
                )
    }

    fun isPreviewEnabled(previewCategory: String): Boolean = DynamicPreviewCache.isEnabled(previewCategory)


    fun getPreviewCategory(fileName: String): String = DynamicPreviewCache.findCategory(fileName)


    fun getSupportExtensions(previewCategory: String): MutableList<String> = DynamicPreviewCache.getSupportExtensions(previewCategory)

    /**
     * Storage name that the cache uses to read and write the JSON.
     */
    const val CACHE_NAME: String = "DYNAMIC_PREVIEW_CACHE"

}
