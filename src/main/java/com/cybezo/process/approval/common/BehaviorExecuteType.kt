/*
 * Holds three string constants naming file, file version and pack download types.
 */
package com.cybezo.process.approval.common

class BehaviorExecuteType {

    companion object {
        val fileDownload = "file_download"
        val fileVersionDownload = "file_version_download"
        val packDownload = "pack_download"

    }


}
