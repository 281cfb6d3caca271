/*
 * Builds request descriptions for zip-file endpoints: paged listing of an archive's entries,
 * preparing an unzip, starting a save-to and polling a save task's status. Each companion function
 * returns a NetParams typed to the matching DataTypes response, and optional identifiers are added
 * only when present.
 */
package com.cybezo.api

import com.cybezo.model.DataTypes
import com.cybezo.net.scene.NetApi
import com.cybezo.net.scene.NetParams

class ZipFileApi : NetApi() {

    companion object {
        val fileListPath = "/zip_file/file_list"
        val prepareUnzipPath = "/zip_file/prepare_unzip"
        val saveStatusPath = "/zip_file/get_save_status"
        val prepareSaveToPath = "/zip_file/prepare_save_to"

        /**
         * Optional ids are sent only when positive: fileVersionId 0, fromReviewId 0 and parentId 7
         * add just parent_id=7. The int flag isFirst is sent as is_first=true only when it equals
         * 1, and is otherwise omitted. page_size is always 30, so pageNumber steps through the
         * entries 30 at a time.
         */
        fun fetchFileList(fileId: Long, fileVersionId: Long, fromReviewId: Long, parentId: Long, pageNumber: Int, isFirst: Int): NetParams<DataTypes.ZipFileListResponse> {
            val builder = NetParams.builder().path(fileListPath).get()
                    .param("file_id", fileId)
                    .param("page_number", pageNumber)
            if (fileVersionId > 0) {
                builder.param("file_version_id", fileVersionId)
            }
            if (fromReviewId > 0) {
                builder.param("from_review_id", fromReviewId)
            }
            if (parentId > 0) {
                builder.param("parent_id", parentId)
            }
            if (isFirst == 1) {
                builder.param("is_first", true)
            }
            builder.param("page_size", 30)
            return builder.responseType(DataTypes.ZipFileListResponse::class.java).build()
        }

        /**
         * Here the version is dropped only when null, so a versionId of 0 is still sent, unlike
         * the positive check in fetchFileList.
         */
        fun prepareUnzip(fileId: Long, versionId: Long? = null): NetParams<DataTypes.PrerareUnzipResponse> {
            val builder = NetParams.builder().path(prepareUnzipPath).get().param("file_id", fileId)
            versionId?.let { builder.param("file_version_id", it) }
            return builder.responseType(DataTypes.PrerareUnzipResponse::class.java).build()
        }

        fun fetchSaveStatus(taskId: String): NetParams<DataTypes.SaveStatusResponse> {
            // GET with the task id as its only parameter.
            return NetParams.builder().path(saveStatusPath).get().param("task_id", taskId).responseType(DataTypes.SaveStatusResponse::class.java).build()
        }

        /**
         * Null ids are omitted rather than sent as null.
         */
        fun prepareSaveTo(fileId: Long, fileVersionId: Long?, departmentId: Long?, folderId: Long?, innerIds: LongArray?): NetParams<DataTypes.PrerareSaveToResponse> {
            val builder = NetParams.builder()
                    .path(prepareSaveToPath)
                    .post().param("file_id", fileId)
            fileVersionId?.let { builder.param("file_version_id", it) }
            departmentId?.let { builder.param("department_id", it) }
            folderId?.let { builder.param("folder_id", it) }

            // inner_ids is always present: a null array becomes an empty LongArray, so the server
            // receives an empty list instead of a missing field.
            if (innerIds != null) {
                builder.param("inner_ids", innerIds)
            } else {
                val empty = LongArray(0)
                builder.param("inner_ids", empty)
            }

            return builder.responseType(DataTypes.PrerareSaveToResponse::class.java).build()
        }
    }
}
