/*
 * Declares the contact provider for fetching a user's detail, removing a contact and checking one;
 * each call returns nothing and hands its outcome to the given listener.
 */
package com.cybezo.service.contacts

import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.ext.router.ServiceListener
import com.cybezo.model.user.UserDetail

interface IContactDetailService : IProvider {
    companion object {
        const val PATH = "/contacts/fragment/ContactDetailService"
    }

    fun fetchUserDetail(contactId: Long, entId: Long, listener: ServiceListener<UserDetail>)

    fun removeContact(userId: Long, listener: ServiceListener<Boolean>)

    fun checkContact(userId: Long, listener: ServiceListener<Boolean>)

}
