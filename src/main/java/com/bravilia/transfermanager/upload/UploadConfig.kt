package com.bravilia.transfermanager.upload

import com.bravilia.transfermanager.id.IdGenerator
import com.bravilia.transfermanager.monitor.MonitorListener
import com.bravilia.transfermanager.upload.processor.IUploadProcessor
import com.bravilia.transfermanager.upload.provider.IFileProvider

/**
 * Settings of one upload. Empty strings and null factories mean "not set": the task keeps its
 * defaults and UploadManager fills in its own factories, id generator and monitor listener.
 */
class UploadConfig {
    var fileFactory: IFileProvider.Factory? = null
    var processorFactory: IUploadProcessor.Factory? = null
    /** Name of the file in the multipart body; the task falls back to the last path segment. */
    var fileName: String = ""
    /** Form field that carries the file; the task falls back to "file". */
    var fieldName: String = ""
    var contentType: String = ""
    var headers: HashMap<String, String> = HashMap()
    /** Bytes the server already holds: the upload resumes from this offset. */
    var uploadedBytes: Long = 0
    var idGenerator: IdGenerator? = null
    var monitorListener: MonitorListener? = null

    class Builder {
        private val config = UploadConfig()

        fun offset(uploadedBytes: Long) = apply { config.uploadedBytes = uploadedBytes }

        fun fileName(fileName: String) = apply { config.fileName = fileName }

        fun fieldName(fieldName: String) = apply { config.fieldName = fieldName }

        /** A repeated name replaces the earlier value. */
        fun header(name: String, value: String) = apply { config.headers[name] = value }

        fun headers(headers: Map<String, String>) = apply { config.headers.putAll(headers) }

        fun idGenerator(idGenerator: IdGenerator) = apply { config.idGenerator = idGenerator }

        fun build() = config
    }
}
