/*
 * Implements the contact-detail service registered under a router path. Each call sends one
 * request through NetEngine and hands the asynchronous result or exception to the caller's
 * ServiceListener. init must get a non-null context, but none of the other methods read it.
 */
package com.cybezo.contacts.detail.user

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.api.Bookmark_UserApi
import com.cybezo.api.UserApi
import com.cybezo.ext.router.ServiceListener
import com.cybezo.model.DataTypes
import com.cybezo.model.user.UserDetail
import com.cybezo.net.scene.NetCallBack
import com.cybezo.net.scene.NetEngine
import com.cybezo.service.contacts.IContactDetailService

@Route(path = "/contacts/fragment/ContactDetailService")
class ContactDetailService : IContactDetailService {
    private var context: Context? = null
    override fun init(context: Context?) {
        if (context == null)
            // A null context fails at once instead of leaving the field unset.
            throw NullPointerException()
        this.context = context
    }

    override fun checkContact(id: Long, listener: ServiceListener<Boolean>) {
        // Bookmarks the user with this id and passes the server's success flag straight through.
        NetEngine.request(Bookmark_UserApi.addUserBookmark(id))
                .enqueue(object : NetCallBack<DataTypes.SimpleResponse> {

                    override fun onSuccess(response: DataTypes.SimpleResponse) {
                        listener.onSuccess(response.success)
                    }

                    override fun onError(e: Exception) {
                        listener.onError(e)
                    }
                })
    }

    override fun removeContact(id: Long, listener: ServiceListener<Boolean>) {
        NetEngine.request(Bookmark_UserApi.deleteUserBookmark(id))
                .enqueue(object : NetCallBack<DataTypes.SimpleResponse> {

                    override fun onSuccess(response: DataTypes.SimpleResponse) {
                        // The flag is inverted, so a successful delete reports false, meaning the
                        // user is no longer bookmarked.
                        listener.onSuccess(!response.success)
                    }

                    override fun onError(e: Exception) {
                        listener.onError(e)
                    }
                })
    }

    override fun fetchUserDetail(id: Long, otherId: Long, listener: ServiceListener<UserDetail>) {
        NetEngine.request(UserApi.getUserDetail(id, otherId))
               .enqueue(object : NetCallBack<DataTypes.UserDetailBundle> {
                    override fun onSuccess(response: DataTypes.UserDetailBundle) {
                        // Only the user part of the bundle reaches the listener, and any other
                        // fields are dropped.
                        listener.onSuccess(response.user)
                    }

                    override fun onError(e: Exception) {
                        listener.onError(e)
                    }
                })
    }
}
