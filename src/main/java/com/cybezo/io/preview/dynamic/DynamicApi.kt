/*
 * Builds the parameters for a GET request to the app-constants path on the configured API host,
 * reading the response body as an untyped object.
 */
package com.cybezo.io.preview.dynamic

import com.cybezo.net.scene.NetApi
import com.cybezo.net.scene.NetParams
import com.cybezo.net.serverconfig.ServiceConfig

object DynamicApi: NetApi() {
    private const val INIT_PATH: String = "/file/init_mobile_app_constants"

    fun buildInitParams(): NetParams<Any> {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(INIT_PATH)
                .get()
                .responseType(Any::class.java)
                .build()
    }
}
