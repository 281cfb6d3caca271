/*
 * ARouter service, found at PATH, that keeps an unread message count, marks a message read with an
 * optional listener, opens a detail page that may get a null message, and shows or dismisses
 * messages by an integer mode.
 */
package com.cybezo.service.msg

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.ext.router.ServiceListener
import com.cybezo.model.message.Message

interface MsgService : IProvider {

    companion object {
        const val PATH = "/msg/service/MsgServiceImpl"
    }

    fun getUnreadCount():Int

    fun updateUnreadCount(count:Int)

    fun clearUnreadCount()

    fun markAsRead(dataId:Long,listener:ServiceListener<Message>? = null)

    fun gotoMsgDetailPage(activity: Activity, message: Message?,isBack:Boolean = false):Boolean

    fun showMessage(mode:Int)

    fun dismissMessage(mode:Int)
}
