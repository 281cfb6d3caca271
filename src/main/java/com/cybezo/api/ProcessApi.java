/*
 * Builds NetParams request descriptors for collection processes. These cover creating, listing,
 * inspecting, updating and closing a collection, managing its actors, submitting files, getting
 * presigned upload info, and opening a shared process. Nothing is sent here; each method returns a
 * built request bound to a response class. Collections are addressed by type 1 and a typed id of
 * "folder_" followed by the folder id. Several paths are reused with different parameters: update
 * serves both edit and close, get_info serves two response types, and presign_upload serves plain
 * and resumable uploads.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class ProcessApi {

    public static final String PATH_ADD = "/process/add";
    public static final String PATH_DELETE_ACTOR = "/process/delete_actor";
    public static final String PATH_UPDATE = "/process/update";
    public static final String PATH_GET_LIST = "/process/get_list";
    public static final String PATH_COLLECTION_SUBMIT = "/process/collection_submit";
    public static final String PATH_GET_ACTOR_LIST = "/process/get_actor_list";
    public static final String PATH_GET_ACTOR_ITEM_LIST = "/process/get_actor_item_list";
    public static final String PATH_GET_INFO = "/process/get_info";
    public static final String PATH_OPEN_SHARE_TRY = "/share_link/open_share_try";
    private static final String PATH_PRESIGN_UPLOAD = "/file/presign_upload";


    /**
     * Creates a collection on the folder held in process.item, which must not be null; with item
     * id 42 the typed_id is "folder_42". The invited user and group arrays are sent only when
     * non-null, so null omits the key while an empty array still sends it.
     */
    public static NetParams<DataTypes.InitiateCollectionResponse> createCollection(CollectionProcess process, long[] userIds, long[] folderIds) {
        NetParams.Post.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_ADD)
                .post()
                .param("description", process.description)
                .param("expired", process.expired)
                .param("is_anonymous", process.is_anonymous)
                .param("name", process.name)
                .param("type", 1)
                .param("typed_id", "folder_" + process.item.id);
        if (userIds != null) {
            builder.param("invited_user_ids", userIds);
        }
        if (folderIds != null) {
            builder.param("group_ids", folderIds);
        }
        return builder.responseType(DataTypes.InitiateCollectionResponse.class).build();

    }

    /**
     * Pages the collections under one folder, which is identified as in createCollection; no page
     * size is sent.
     */
    public static NetParams<DataTypes.CollectionListResponse> getCollectionList(int pageNumber, long parentFolderId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_GET_LIST)
                .get()
                .param("page_number", pageNumber)
                .param("type", 1)
                .param("typed_id", "folder_" + parentFolderId)
                .responseType(DataTypes.CollectionListResponse.class).build();
    }

    /**
     * Fetches one process by id; getShareProcessInfo sends the same request but parses a
     * share-specific response.
     */
    public static NetParams<DataTypes.CollectionInfoResponse> getCollectionInfo(long processId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_GET_INFO)
                .get()
                .param("id", processId)
                .responseType(DataTypes.CollectionInfoResponse.class).build();
    }

    public static NetParams<DataTypes.ProcessActorsResponse> getProcessActors(long processId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_GET_ACTOR_LIST)
                .get()
                .param("process_id", processId)
                .responseType(DataTypes.ProcessActorsResponse.class).build();
    }

    /**
     * A null actorIds lists items for all actors; otherwise the ids are joined into one
     * comma-separated string, unlike deleteActors, which passes the array itself.
     */
    public static NetParams<DataTypes.CollectionActorsWithItems> getActorsWithItems(long processId, long[] actorIds) {
        if (actorIds == null) {
            return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                    path(PATH_GET_ACTOR_ITEM_LIST)
                    .get()
                    .param("process_id", processId)
                    .responseType(DataTypes.CollectionActorsWithItems.class).build();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            // Appends every id but the last with a trailing comma, then appends the last alone:
            // {7, 9, 12} gives "7,9,12", and {5} skips the loop to give "5". The array must not be
            // empty, since the last index is read unconditionally.
            for (int i = 0; i < actorIds.length - 1; i++) {
                stringBuilder.append(actorIds[i])
                        .append(",");
            }
            stringBuilder.append(actorIds[actorIds.length - 1]);
            return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                    path(PATH_GET_ACTOR_ITEM_LIST)
                    .get()
                    .param("process_id", processId)
                    .param("process_actor_ids", stringBuilder.toString())
                    .responseType(DataTypes.CollectionActorsWithItems.class).build();
        }

    }

    /**
     * Removes actors from a process; the id array goes straight to the builder.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteActors(long processId, long[] actorIds) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_DELETE_ACTOR)
                .post()
                .param("process_id", processId)
                .param("process_actor_ids", actorIds)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Edits a collection. Each add or delete array is sent only when non-null, while expired,
     * closed, description, id and name are always sent with whatever process currently holds.
     */
    public static NetParams<DataTypes.EditCollectionResponse> updateCollection(CollectionProcess process, long[] addfolderIds, long[] adduserIds, long[] deleteUserIds) {
        NetParams.Post.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_UPDATE)
                .post();
        if (addfolderIds != null) {
            builder.param("added_group_ids", addfolderIds);
        }
        if (adduserIds != null) {
            builder.param("added_user_ids", adduserIds);
        }
        if (deleteUserIds != null) {
            builder.param("deleted_user_ids", deleteUserIds);
        }
        builder.param("expired", process.expired);
        builder.param("closed", process.is_closed);
        builder.param("description", process.description);
        builder.param("id", process.id);
        builder.param("name", process.name);
        return builder.responseType(DataTypes.EditCollectionResponse.class).build();
    }

    /**
     * Closes any process through the update path, sending only id and closed=true, unlike the full
     * field set of updateCollection.
     */
    public static NetParams<DataTypes.SimpleResponse> closeProcess(com.cybezo.model.process.Process process) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_UPDATE)
                .post()
                .param("id", process.id)
                .param("closed", true)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Submits already uploaded files to a collection by their ids; isCopy is passed through as
     * is_copy.
     */
    public static NetParams<DataTypes.CollectionUploadResponse> submitCollection(long processId, long[] fileIds, boolean isCopy) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(PATH_COLLECTION_SUBMIT)
                .post()
                .param("id", processId)
                .param("file_ids", fileIds)
                .param("is_copy", isCopy)
                .responseType(DataTypes.CollectionUploadResponse.class).build();
    }

    /**
     * Asks for presigned upload info tied to a collection; the resumable variant below adds the
     * resumable flag and the file size.
     */
    public static NetParams<DataTypes.PreUploadResponse> getPreUploadInfo(long collectionId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(PATH_PRESIGN_UPLOAD)
                .post()
                .param("from_process_id", collectionId)
                .responseType(DataTypes.PreUploadResponse.class).build();
    }

    public static NetParams<DataTypes.PreUploadResponse> getResumablePreUploadInfo(long collectionId, long size) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(PATH_PRESIGN_UPLOAD)
                .post()
                .param("from_process_id", collectionId)
                .param("is_support_resumable_upload", true)
                .param("file_size", size)
                .responseType(DataTypes.PreUploadResponse.class).build();
    }

    public static NetParams<DataTypes.ShareProcessInfoResponse> getShareProcessInfo(long processId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(PATH_GET_INFO)
                .get()
                .param("id", processId)
                .responseType(DataTypes.ShareProcessInfoResponse.class).build();
    }


    /**
     * Opens a shared process for one item; itemId is already a string typed id, and uniqueName is
     * passed through unchanged.
     */
    public static NetParams<DataTypes.ShareProcessInfoResponse> openShareTry(String itemId, long processId, String uniqueName) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(PATH_OPEN_SHARE_TRY)
                .get()
                .param("item_typed_id", itemId)
                .param("process_id", processId)
                .param("unique_name", uniqueName)
                .responseType(DataTypes.ShareProcessInfoResponse.class).build();
    }
}
