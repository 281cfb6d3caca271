/*
 * Runs a server-side unzip of an archive into a chosen space and reports progress from 0 to 100
 * through the progress RxData. unzip works out the target ids from the SpaceLocation, then builds
 * one Rx chain on the IO scheduler. The chain polls prepareUnzip until "upload_completed" (up to
 * 50), calls prepareSaveTo once (52), then polls fetchSaveStatus with the returned task_id until
 * "save_completed" (up to 99). Success on the main thread sets 100, and every error, including an
 * unexpected status, goes to the page's handleException.
 */
package com.cybezo.file.preview.zip

import com.cybezo.api.ZipFileApi
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.ext.SimpleObserver
import com.cybezo.model.DataTypes.PrerareSaveToResponse
import com.cybezo.model.DataTypes.PrerareUnzipResponse
import com.cybezo.model.DataTypes.SaveStatusResponse
import com.cybezo.model.item.FileItem
import com.cybezo.model.space.SpaceLocation
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.net.scene.NetEngine
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rxdata.RxData

class UnzipViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface) {
    //完成进度
    val progress = RxData<Int>(0)
    /**
     * Milliseconds slept after each status request in both polling loops.
     */
    private val pollInterval = 200L

    /**
     * @param innerItem 传了表示帅选了部分解压
     */
    fun unzip(item: FileItem, innerItem: ZipInnerItem?, spaceLocation: SpaceLocation) {
        val zipId = item.id
        // A null innerItem leaves innerIdData null, so the whole archive is extracted.
        val innerId = innerItem?.inner_id
        //获取解压必要数据
        var deparmentId: Long? = null
        var folderId: Long? = null
        var innerIdData: LongArray? = null

        if (spaceLocation.isDepartmentSpace()) {
            deparmentId = spaceLocation.departmentId
            folderId = 0
        }

        if (spaceLocation.isPersionalSpace()) {
            folderId = 0
        }

        // Checked last so that a folder id replaces the 0 set by either space check above.
        if (spaceLocation.isInFolder()) {
            folderId = spaceLocation.folderId
        }

        if (innerId != null) {
            innerIdData = longArrayOf(innerId)
        }

        // Reset at every call so a new run does not start from the previous run's value.
        progress.setValue(0)
        Observable.create<PrerareUnzipResponse> {
            var dataReal: PrerareUnzipResponse? = null
            //先循环预备下载文件
            while (dataReal == null || dataReal.status != "upload_completed") {
                // A null reply is not an error here; it keeps the last progress value and the loop
                // requests again.
                dataReal = NetEngine.request(ZipFileApi.prepareUnzip(zipId)).fetchSync() as PrerareUnzipResponse?
                //预备阶段 占进度 0%-50%
                var fixProgress: Int? = progress.getValue()
                // A null status keeps the last progress value; an unknown status ends with an error.
                if (dataReal != null && dataReal.status != null) {
                    // With a reported progress of 0.5, upload_processing gives 5 + 22.5, which is
                    // truncated to 27.
                    when (dataReal.status) {
                        "not_started" -> fixProgress = 1
                        "download_started" -> fixProgress = 2
                        "upload_started" -> fixProgress = 5
                        //uploadProcessing 占进度 5%-50%
                        "upload_processing" -> fixProgress = (5 + dataReal!!.progress * 45).toInt()
                        "download_completed" -> fixProgress = 4
                        "upload_completed" -> fixProgress = 50
                        else -> throw IllegalStateException("unzip prepare status: " + dataReal.status)
                    }
                }
                //刷新进度
                progress.setValue(fixProgress)
                Thread.sleep(pollInterval)
            }

            // Reached only after "upload_completed", so the next step starts only when the
            // preparation is finished.
            it.onNext(dataReal)
        }.map {
            //数据准备完成 开始解压
            var data = NetEngine.request(ZipFileApi.prepareSaveTo(zipId, null, deparmentId, folderId, innerIdData)).fetchSync() as PrerareSaveToResponse

            // Marks that the save task has been created, between the two polling phases.
            progress.setValue(52)
            data
        }.map {
            //等待解压结果
            var data: SaveStatusResponse? = null
            // Polls until "save_completed"; a null reply or an unknown status ends with an error.
            while (data == null || data != null && data!!.status != "save_completed") {
                //获取解压状态
                val taskId = (it!!).task_id
                // Every pass reads task_id from the same prepareSaveTo reply.
                data = NetEngine.request(ZipFileApi.fetchSaveStatus(taskId)).fetchSync() as SaveStatusResponse?
                if (data == null) throw IllegalStateException("unzip save status missing")
                //保存阶段 占进度 50%-99%
                var fixProgress: Int? = progress.getValue()
                if (data != null && data.status != null) {
                    // With a reported progress of 0.5, save_processing gives 55 + 22, which is 77.
                    when (data!!.status) {
                        "not_started" -> fixProgress = 53
                        "started" -> fixProgress = 55
                        //saveProcessing 占进度 55%-99%
                        "save_processing" -> fixProgress = (55 + data!!.progress * 44).toInt()
                        "save_completed" -> fixProgress = 99
                        else -> throw IllegalStateException("unzip save status: " + data!!.status)
                    }
                }
                //刷新进度
                progress.setValue(fixProgress)
                Thread.sleep(pollInterval)
            }
            data
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleObserver<SaveStatusResponse?>() {
            // Runs on the main thread after the save loop sees "save_completed".
            override fun onNext(t: SaveStatusResponse) {
                super.onNext(t)
                progress.setValue(100)
            }

            // Errors from any stage of the chain, including thrown status errors, end up here.
            override fun onError(e: Throwable) {
                super.onError(e)
                (pageInterface).handleException(e)
            }
        })
    }


}
