package com.cybezo.file.collab.invite

import com.cybezo.api.SsoApi
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.model.AppDataCache
import com.cybezo.model.item.BaseItem
import com.cybezo.model.user.Collaber
import com.cybezo.net.scene.NetEngine
import io.reactivex.Observable
import rxdata.RxData

class CollaberInviteViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface) {

    val verifyStatus: RxData<Boolean> = RxData()

    /**
     * baseItem must be assigned before first read, or Kotlin throws on access; currentCollaber
     * stays null when the user's own collaboration is unknown.
     */
    lateinit var baseItem: BaseItem
    var currentCollaber: Collaber? = null


    /**
     * Emits whether the current user must pass a picture captcha, and stores each answer in
     * verifyStatus so observers see it too.
     */
    fun getPicVerifyStatus(): Observable<Boolean> {
        val userInfo = AppDataCache.getUserInfo()
        return NetEngine.request(SsoApi.getCaptchaStatus(userInfo.id))
                .observe()
                .map {
                    verifyStatus.setValue(it.need_captcha)
                    it.need_captcha
                }
    }

}
