/*
 * Builds request descriptions for client-side preview outcome logs, each a POST to the same log
 * endpoint returning a DataTypes.SimpleResponse. All four builders send the same action value,
 * "preview_complete", plus the typed id and the source tag "android", so the server tells outcomes
 * apart only by the status inside additional_info. Three outcomes share the AdditionalInfo
 * payload, and the not-supported case uses NotSupportAdditionalInfo, which adds file details.
 */
package com.cybezo.api

import com.cybezo.model.DataTypes
import com.cybezo.net.scene.NetApi
import com.cybezo.net.scene.NetParams
import com.cybezo.net.serverconfig.ServiceConfig

object PreviewLogApi : NetApi() {

    /**
     * Shared by every builder below, so changing it redirects all four log kinds at once.
     */
    private val logActionPath: String = "/log/action"

    /**
     * Logs a successful preview; fail_reason falls back to the empty default and is_auto_changed
     * to true.
     */
    fun createGeneratedLog(typedId: Long, time: Long): NetParams<DataTypes.SimpleResponse> {
        // The uuid parameter is the current wall-clock time in milliseconds, not a random
        // identifier, so two logs built in the same millisecond carry the same value.
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(logActionPath)
                .post()
                .param("action", "preview_complete")
                .param("additional_info",
                        AdditionalInfo("generated", time)
                )
                .param("uuid", System.currentTimeMillis())
                .param("typed_id", typedId)
                .param("source", "android")
                .responseType(DataTypes.SimpleResponse::class.java)
                .build()
    }

    /**
     * Unlike the transform case, the reason is fixed: "preview_failed" fills both status and
     * fail_reason, and the caller cannot supply a reason.
     */
    fun createPreviewFailedLog(typedId: Long, time: Long): NetParams<DataTypes.SimpleResponse> {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(logActionPath)
                .post()
                .param("action", "preview_complete")
                .param("additional_info",
                        AdditionalInfo("preview_failed", time, "preview_failed")
                )
                .param("uuid", System.currentTimeMillis())
                .param("typed_id", typedId)
                .param("source", "android")
                .responseType(DataTypes.SimpleResponse::class.java)
                .build()
    }

    /**
     * failReason is passed through unchanged as fail_reason, next to the fixed status
     * "transform_failed".
     */
    fun createTransformFailedLog(typedId: Long, time: Long, failReason: String): NetParams<DataTypes.SimpleResponse> {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(logActionPath)
                .post()
                .param("action", "preview_complete")
                .param("additional_info",
                        AdditionalInfo("transform_failed", time, failReason)
                )
                .param("uuid", System.currentTimeMillis())
                .param("typed_id", typedId)
                .param("source", "android")
                .responseType(DataTypes.SimpleResponse::class.java)
                .build()
    }

    /**
     * The only builder that reports file details; named arguments fill NotSupportAdditionalInfo,
     * whose status and fail_reason both default to "not_support".
     */
    fun createNotSupportedLog(typedId: Long, time: Long, enterpriseId: Long, extension: String, size: Long, previewKind: String): NetParams<DataTypes.SimpleResponse> {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(logActionPath)
                .post()
                .param("action", "preview_complete")
                .param("additional_info",
                        NotSupportAdditionalInfo(
                                enterprise_id = enterpriseId,
                                extension = extension,
                                size = size,
                                preview_kind = previewKind,
                                time = time
                        )
                )
                .param("uuid", System.currentTimeMillis())
                .param("typed_id", typedId)
                .param("source", "android")
                .responseType(DataTypes.SimpleResponse::class.java)
                .build()
    }


    /**
     * Payload for the generated, preview-failed and transform-failed logs; callers here never
     * override is_auto_changed (true) or gray_type (0).
     */
    private data class AdditionalInfo(
            val status: String,
            val time: Long,
            val fail_reason: String = "",
            val is_auto_changed: Boolean = true,
            val gray_type: Int = 0
    )

    /**
     * Defaults are declared before required fields, so every construction must use named
     * arguments, as createNotSupportedLog does.
     */
    private data class NotSupportAdditionalInfo(
            val status: String = "not_support",
            val enterprise_id: Long,
            val extension: String,
            val size: Long,
            val fail_reason: String = "not_support",
            val preview_kind: String,
            val gray_type: Int = 0,
            val time: Long
    )
}
