/*
 * ARouter service, found at PATH, that routes a possibly null Uri from an activity, optionally
 * with a UriFrom source, and returns a Boolean result.
 */
package com.cybezo.service.router

import android.app.Activity
import android.net.Uri

import com.alibaba.android.arouter.facade.template.IProvider

interface IRouterService : IProvider {

    companion object {
        const val PATH: String = "/router/service/FileRouterService"
    }

    fun routeUri(activity: Activity, uri: Uri?) : Boolean

    fun routeUriFrom(activity: Activity, uri: Uri?, from: UriFrom) : Boolean
}
