/*
 * RxDrawIoPreview checks that a signed-in, paying user is present and then emits a single kind-3
 * bullet carrying a URL that opens the file in an app through the API host. If the user is missing
 * or has not paid, it fails with a NetworkException instead. The Builder fills the fields of one
 * instance, and the category must be set before `observe` runs because the lateinit field is read
 * there. The emitter never calls onComplete, and `cancel` does nothing.
 */
package com.cybezo.io.preview.rx

import com.cybezo.common.XUtil
import com.cybezo.io.preview.PreviewBullet
import com.cybezo.model.AppDataCache
import com.cybezo.model.DataTypes
import com.cybezo.model.config.SettingProvider
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.PreviewType
import com.cybezo.net.NetworkException
import com.cybezo.net.serverconfig.ServiceConfig
import com.cybezo.network.R
import io.reactivex.Observable
import java.net.URLEncoder

class RxDrawIoPreview private constructor() : RxPreview {

    private var file: FileItem? = null
    private var version: DataTypes.FileVersion? = null
    private var attempt: Long = 0L
    private lateinit var category: PreviewType.Category

    override fun observe(): Observable<PreviewBullet> = Observable.create<PreviewBullet> {
        val user = AppDataCache.getUserInfo()
        if (user == null) {
            it.onError(NetworkException(NetworkException.NetExcep.unknown))
            return@create
        }
        // A user who has not paid gets a message chosen by group: "admin" gets the admin text and
        // every other group gets the user text.
        if (user.isPay.not()) {
            it.onError(NetworkException(
                if (user.user_group == "admin")
                    XUtil.getContext().getString(R.string.draw_admin_nopay_info)
                else XUtil.getContext().getString(R.string.draw_user_nopay_info)))
            return@create
        }
        // A missing version, or an id of -1, gives an empty string; an id of 42 gives "42".
        val versionId = version?.run { if (id == -1L) "" else "${id}" } ?: ""
        // Only the draw category sends isPreview=true; every other category sends false.
        val isPreview = category == PreviewType.Category.draw
        // The local copy lets `file.id` smart-cast after `file!!`. A null file throws inside
        // `create`, and RxJava routes that to onError.
        val file = file
        // The whole query is URL-encoded as one value, so its fields stay inside the query
        // parameter; the file name is encoded on its own first, so an & or = in it stays in it.
        val query = """${URLEncoder.encode(file!!.name, "utf-8")}&fileId=${file.id}&language=${SettingProvider.localeToString(AppDataCache.getLocale())}&version=$versionId&isPreview=$isPreview"""
        it.onNext(PreviewBullet.withPayload(3, "${ServiceConfig.getApiHost()}app_store/enter_by_id?app_id=YOUR_DRAWIO_APP_ID&query=" + URLEncoder.encode(query, "utf-8")))
    }

    override fun cancel() {
    }

    class Builder {
        /**
         * Each Builder wraps one instance and `build` returns that same object, so later `with`
         * calls change a preview that was already built.
         */
        private val preview: RxDrawIoPreview = RxDrawIoPreview()

        fun withFile(file: FileItem?) = apply { preview.file = file }
        fun withVersion(version: DataTypes.FileVersion?) = apply { preview.version = version }
        fun withAttempt(attempt: Long) = apply { preview.attempt = attempt }
        fun withCategory(kind: PreviewType.Category) = apply { preview.category = kind }
        fun build() = preview
    }

}
