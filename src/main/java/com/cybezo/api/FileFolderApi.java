/*
 * Builds request descriptions for the file and folder endpoints. Each static method starts from
 * NetParams.builder(), sets a base URL in most cases, appends a path constant and often an id as a
 * further segment, picks GET or POST, adds parameters and names the class the reply is parsed
 * into, then returns the built NetParams without sending it. Optional inputs are dropped by
 * sentinel checks: -1, a value not above zero, null or an empty string, and the exact check
 * differs from method to method. No mutable state is shared between calls. List and search
 * requests all send defaultFields, joined into one comma-separated fields parameter.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Representation;
import com.cybezo.model.user.CollaberListResponse;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so callers use the class directly and never need an instance.
 */
public class FileFolderApi extends NetApi {

    /**
     * These path constants are public, unlike the group below; folderFileListPath is used by both
     * the plain and the review folder listings.
     */
    public static final String folderFileListPath = "/folder/file_list";
    public static final String itemCopyPath = "/item/copy";
    public static final String itemMovePath = "/item/move";
    public static final String itemSearchPath = "/item/search";
    public static final String checkChildrenItemsPermissionsPath = "/item/check_children_items_permissions";
    public static final String folderFileListForCollabsPath = "/folder/file_list_for_collabs";
    public static final String folderFileListForExternalEnterprisePath = "/folder/file_list_for_external_enterprise";
    public static final String fileLockPath = "/file/lock";
    public static final String fileUnlockPath = "/file/unlock";
    public static final String folderFileListAllPath = "/folder/file_list_all";
    public static final String filePreviewStatusPath = "/file/get_preview_status";

    /**
     * Paths used only by builders in this class.
     */
    private static final String fileUpdatePath = "/file/update";
    private static final String folderUpdatePath = "/folder/update";
    private static final String folderCreatePath = "/folder/create";
    private static final String yiqixieCreateDocumentPath = "/yiqixie/create_document";
    private static final String collabEditCreateDocumentPath = "/collab_edit/create_document";
    private static final String preMovePath = "/item/pre_move";
    private static final String preCopyPath = "/item/pre_copy";
    private static final String yiqixieGetUrlPath = "/yiqixie/get_url";
    private static final String collabEditGetUrlPath = "/collab_edit/get_url";
    private static final String itemFeedsListPath = "/item/get_feeds_list";
    private static final String folderCollabInfoOnItemPath = "/folder/get_collab_info_on_item";

    private static final String itemRestoreFromTrashPath = "/item/restore_from_trash";
    private static final String itemDeleteFromTrashPath = "/item/delete_from_trash";
    private static final String fileVersionsPath = "/file/versions";
    private static final String itemTrashListPath = "/item/trash_list";
    private static final String fileInfoPath = "/file/info";
    private static final String folderInfoPath = "/folder/info";
    private static final String filePresignUploadPath = "/file/presign_upload";
    private static final String startPositionPath = "/get_start_position";
    private static final String finishResumableUploadPath = "/finish_resumable_upload";
    private static final String fileRepresentationInfoPath = "/file/representation_info";
    /**
     * Paired with ServiceConfig.getApiHost() in getPreviewAppParams, not with getApiUrl() like
     * most paths here.
     */
    private static final String appStoreEnterByIdPath = "app_store/enter_by_id";
    private static final String itemDeletePath = "/item/delete";

    /**
     * Sent through join as the fields parameter by the folder, all-files, trash, search, review,
     * collab and external-enterprise listings, so editing this array changes what all of those
     * requests ask for; the info, version and upload calls do not send it.
     */
    public static final String[] defaultFields = new String[]{
            "size", "created_at", "modified_at", "parent_folder_id", "shared", "in_trash", "permissions",
            "tags", "user_id", "description", "is_external_collab_folder",
            "lock_user", "comments_count", "owned_by", "deleted_at",
            "is_share_disabled", "is_share_link_public_access_disabled", "is_share_link_download_disabled",
            "full_space", "path", "is_frequently_used", "is_follow",
            "is_dynamic_preview_category", "unlock_permit", "lock_enable"
    };

    // Joins the field names into a comma-separated list.
    static String join(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            sb.append(fields[i]);
            // The comma goes after every element but the last, so {"size", "path"} becomes
            // "size,path" with no trailing comma, and a one-element array gets no comma at all.
            if (i < fields.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Passes -1 as departmentId, which fails the departmentId > 0 test below, so no department_id
     * is sent.
     */
    public static NetParams<DataTypes.FolderItemBundle> getFolderItems(long folderId, String folderType, int pageNumber, int pageSize) {
        return getFolderItemsInDepartment(folderId, folderType, -1, pageNumber, pageSize);
    }

    /**
     * No baseUrl is set on this builder, unlike getReviewFolderItems, which otherwise builds
     * nearly the same request.
     */
    public static NetParams<DataTypes.FolderItemBundle> getFolderItemsInDepartment(long folderId, String folderType,
                                                                         long departmentId, int pageNumber, int pageSize) {
        NetParams.Get.ParamsBuilder params = NetParams.builder()
                .path(folderFileListPath).path(folderId).get();
        params.param("fields", join(defaultFields));
        // -1 is the marker for "leave it to the server" for both paging values; any other number,
        // 0 included, is sent as given.
        if (pageNumber != -1) {
            params.param("page_number", pageNumber);
        }
        if (pageSize != -1) {
            params.param("page_size", pageSize);
        }
        // Checked with > 0 rather than != -1, so both 0 and -1 leave department_id out.
        if (departmentId > 0) {
            params.param("department_id", departmentId);
        }
        // TextUtils.isEmpty treats null and "" alike, so either one omits folder_type.
        if (!TextUtils.isEmpty(folderType)) {
            params.param("folder_type", folderType);
        }

        return params.responseType(DataTypes.FolderItemBundle.class).build();
    }

    /**
     * Same paging rules as getFolderItemsInDepartment, but with no folder id in the path and no
     * department or type filter.
     */
    public static NetParams<DataTypes.FolderItemBundle> getAllFolderItems(int pageNumber, int pageSize) {
        NetParams.Get.ParamsBuilder params = NetParams.builder().path(folderFileListAllPath).get();
        params.param("fields", join(defaultFields));
        if (pageNumber != -1) {
            params.param("page_number", pageNumber);
        }
        if (pageSize != -1) {
            params.param("page_size", pageSize);
        }
        return params.responseType(DataTypes.FolderItemBundle.class).build();
    }

    public static NetParams<FileItem> getFileInfo(long id) {
        return getFileInfo(id, false);
    }

    /**
     * The item id goes into the path; isTrash adds scenario=trash, and no fields list is sent, so
     * the server's default field set applies.
     */
    public static NetParams<FileItem> getFileInfo(long id, boolean isTrash) {
        NetParams.Get.ParamsBuilder paramsBuilder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(fileInfoPath).path(id).get();
        if (isTrash) {
            paramsBuilder.param("scenario", "trash");
        }
        return paramsBuilder.responseType(FileItem.class).build();
    }

    public static NetParams<FolderItem> getFolderInfo(long id) {
        return getFolderInfo(id, false);
    }

    /**
     * Mirrors getFileInfo, including the scenario=trash switch, but uses the folder path and
     * parses a FolderItem.
     */
    public static NetParams<FolderItem> getFolderInfo(long id, boolean isTrash) {
        NetParams.Get.ParamsBuilder paramsBuilder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(folderInfoPath).path(id).get();
        if (isTrash) {
            paramsBuilder.param("scenario", "trash");
        }
        return paramsBuilder.responseType(FolderItem.class).build();
    }

    public static NetParams<DataTypes.FeedListResponse> getFeeds(String typeId, long timeStart) {
        // Requests every feed action, comma-separated.
        StringBuilder sb = new StringBuilder();
        // isFirst puts a comma before every name except the first, so the list follows the enum's
        // declaration order; adding a constant to Feed.Action widens this request without any
        // change here.
        boolean isFirst = true;
        for (Feed.Action action : Feed.Action.values()) {
            if (!isFirst) {
                sb.append(",");
            }
            sb.append(action.name());
            isFirst = false;
        }
        // apiVersion(2) is set only here and in getCollabInfoOnItem among these builders.
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).apiVersion(2).path(itemFeedsListPath).get()
                .param("actions", sb.toString()).param("type_id", typeId)
                .param("time_start", timeStart).responseType(DataTypes.FeedListResponse.class).build();
    }

    /**
     * A null or empty keyword omits search_string.
     */
    public static NetParams<CollaberListResponse> getCollabInfoOnItem(long itemId, String keyword) {
        NetParams.Get.ParamsBuilder building = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).apiVersion(2).path(folderCollabInfoOnItemPath).path(itemId).get();
        if (!TextUtils.isEmpty(keyword)) {
            building.param("search_string", keyword);
        }
        return building.responseType(CollaberListResponse.class).build();
    }

    /**
     * externalId is sent as external_typed_id only when non-empty; otherwise only the fields list
     * goes out.
     */
    public static NetParams<DataTypes.TrashListResponse> getTrashList(String externalId) {
        NetParams.Get.ParamsBuilder building =
                NetParams.builder()
                        .baseUrl(ServiceConfig.getApiUrl())
                        .path(itemTrashListPath).get().param("fields", join(defaultFields));
        if (!TextUtils.isEmpty(externalId)) {
            building.param("external_typed_id", externalId);
        }
        return building.responseType(DataTypes.TrashListResponse.class).build();
    }

    /**
     * The id list goes out as one items parameter in a POST; restoreFromTrash builds the same
     * shape on its own path.
     */
    public static NetParams<DataTypes.DeleteFromTrashResponse> deleteFromTrash(List<String> ids) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(itemDeleteFromTrashPath).post()
                .param("items", ids).responseType(DataTypes.DeleteFromTrashResponse.class).build();
    }

    public static NetParams<DataTypes.RestoreFromTrashResponse> restoreFromTrash(List<String> ids) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(itemRestoreFromTrashPath).post()
                .param("items", ids).responseType(DataTypes.RestoreFromTrashResponse.class).build();
    }

    /**
     * Only the file id in the path; no query parameters.
     */
    public static NetParams<DataTypes.FileVersionBundle> getFileVersions(long fileId) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(fileVersionsPath).path(fileId).get()
                .responseType(DataTypes.FileVersionBundle.class).build();
    }

    /**
     * fileVersionId, originFileId and fromReviewId each use -1 to mean omit, so 0 is still sent;
     * the path id is fileId while originFileId goes out separately as file_id.
     */
    public static NetParams<Representation> getRepresentationInfo(long fileId, long fileVersionId, long originFileId, long fromReviewId, int version_index, String kind) {
        NetParams.Get.ParamsBuilder paramsBuilder =
                NetParams.builder()
                        .baseUrl(ServiceConfig.getApiUrl()).path(fileRepresentationInfoPath).path(fileId).get();
        if (fileVersionId != -1) {
            paramsBuilder.param("file_version_id", fileVersionId);
        }
        // is_first is sent as true on both branches; change_mode is added only when version_index
        // is above 1, e.g. 0 or 1 gives just is_first, while 3 gives is_first and change_mode.
        if (version_index <= 1) {
            paramsBuilder.param("is_first", true);
        } else {
            paramsBuilder.param("is_first", true);
            paramsBuilder.param("change_mode", true);
        }
        if (originFileId != -1) {
            paramsBuilder.param("file_id", originFileId);
        }
        if (fromReviewId != -1) {
            paramsBuilder.param("from_review_id", fromReviewId);
        }
        if (!TextUtils.isEmpty(kind)) {
            paramsBuilder.param("kind", kind);
        }
        return paramsBuilder.responseType(Representation.class).build();
    }

    /**
     * Uses the API host rather than the API URL as base and packs the file details, the app locale
     * and the stored auth token into a single query parameter.
     */
    public static NetParams<Representation> getPreviewAppParams(FileItem fileItem) {
        NetParams.Get.ParamsBuilder paramsBuilder = NetParams.builder().baseUrl(ServiceConfig.getApiHost())
                .path(appStoreEnterByIdPath).get();

        paramsBuilder.param("app_id", "PREVIEW_APP_ID");
        // The name is encoded first on its own and then again with the whole string, so a space
        // becomes "+" and then "%2B", while the "&" and "=" separators are encoded once, to "%26"
        // and "%3D"; the one-argument URLEncoder.encode uses the platform default charset.
        paramsBuilder.param("query", URLEncoder.encode("" +
                URLEncoder.encode(fileItem.name) + "&fileId=" +
                +fileItem.id + "&language="
                + SettingProvider.localeToString(AppDataCache.getLocale()) + "&version=" + fileItem.version + "&isPreview=true&" +
                "auth_token=" + SettingProvider.getAuthToken()));

        return paramsBuilder.responseType(Representation.class).build();
    }

    /**
     * replaceFileId is checked with >= 0, so 0 is sent as target_file_id and only negative values
     * leave it out.
     */
    public static NetParams<DataTypes.PreUploadResponse> getPreUploadInfo(long folderId, long replaceFileId) {
        NetParams.Post.ParamsBuilder paramsBuilder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(filePresignUploadPath).post().param("folder_id", folderId);
        if (replaceFileId >= 0) {
            paramsBuilder.param("target_file_id", replaceFileId);
        }
        return paramsBuilder.responseType(DataTypes.PreUploadResponse.class).build();
    }

    /**
     * Same as the two-argument overload, plus the resumable flag and the file size, which is
     * always sent.
     */
    public static NetParams<DataTypes.PreUploadResponse> getPreUploadInfo(long folderId, long replaceFileId, long fileSize) {
        NetParams.Post.ParamsBuilder paramsBuilder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(filePresignUploadPath).post().param("folder_id", folderId)
                .param("is_support_resumable_upload", true).param("file_size", fileSize);
        if (replaceFileId >= 0) {
            paramsBuilder.param("target_file_id", replaceFileId);
        }

        return paramsBuilder.responseType(DataTypes.PreUploadResponse.class).build();
    }

    /**
     * The base URL comes from the caller, not ServiceConfig; the upload id, token and checksum are
     * all sent, even when null.
     */
    public static NetParams<DataTypes.GetUploadPosResponse> getStartPosition(String baseUrl, String uploadId, String uploadToken, String checkSum) {
        return NetParams.builder()
                .baseUrl(baseUrl)
                .path(startPositionPath).get()
                .param("upload_id", uploadId)
                .param("upload_token", uploadToken)
                .param("checksum", checkSum)
                .responseType(DataTypes.GetUploadPosResponse.class).build();
    }

    /**
     * Sent as a POST, unlike getStartPosition. The host again comes
     * from the caller.
     */
    public static NetParams<FileItem> finishResumableUpload(String baseUrl, String uploadId, String uploadToken, String checkSum, String sha1) {
        // Sends the same three fields as getStartPosition plus sha1, and the reply is parsed as
        // the finished FileItem.
        return NetParams.builder()
                .baseUrl(baseUrl)
                .path(finishResumableUploadPath).post()
                .param("upload_id", uploadId)
                .param("upload_token", uploadToken)
                .param("checksum", checkSum)
                .param("sha1", sha1)
                .responseType(FileItem.class).build();
    }

    /**
     * Takes the ids as an array, while the trash calls take a List; the reply is a SimpleResponse.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteItems(String[] ids) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(itemDeletePath)
                .post().param("items", ids)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * The id goes into the update path and only name is posted; renameFolder below does the same
     * on the folder path.
     */
    public static NetParams<FileItem> renameFile(long itemId, String newName) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(fileUpdatePath).path(itemId).post()
                .param("name", newName).responseType(FileItem.class).build();
    }

    public static NetParams<FolderItem> renameFolder(long itemId, String newName) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(folderUpdatePath).path(itemId).post()
                .param("name", newName)
                .responseType(FolderItem.class).build();
    }

    /**
     * parentId and departmentId are tested with != -1, so 0 is sent here, unlike the listings,
     * which need a value above zero.
     */
    public static NetParams<FolderItem> createFolder(long parentId, long departmentId, String name, String description) {
        NetParams.Post.ParamsBuilder paramsBuilder =
                NetParams.builder()
                        .baseUrl(ServiceConfig.getApiUrl()).path(folderCreatePath).post().param("name", name);
        if (parentId != -1) {
            paramsBuilder.param("parent_id", parentId);
        }
        if (departmentId != -1) {
            paramsBuilder.param("department_id", departmentId);
        }
        if (!TextUtils.isEmpty(description)) {
            paramsBuilder.param("description", description);
        }
        return paramsBuilder
                .responseType(FolderItem.class).build();
    }

    /**
     * createCollabEditDocument below differs only in its path; both send the same three fields and
     * parse the same response type.
     */
    public static NetParams<DataTypes.YiqixieFileBundle> createYiqixieDocument(long parentFolderId, String docType, String name) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(yiqixieCreateDocumentPath).post()
                .param("name", name).param("parent_folder_id", parentFolderId).param("type", docType)
                .responseType(DataTypes.YiqixieFileBundle.class).build();
    }

    public static NetParams<DataTypes.YiqixieFileBundle> createCollabEditDocument(long parentFolderId, String docType, String name) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(collabEditCreateDocumentPath).post()
                .param("name", name).param("parent_folder_id", parentFolderId).param("type", docType)
                .responseType(DataTypes.YiqixieFileBundle.class).build();
    }

    /**
     * preCopyItems, copyItems, preMoveItems and moveItems post the same four parameters,
     * department_id included with no sentinel check; the pre calls differ only in path and in
     * returning a SimpleErrorResponse instead of an ItemMoveResponse.
     */
    public static NetParams<DataTypes.SimpleErrorResponse> preCopyItems(String[] items, long targetFolderId, long departmentId) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(preCopyPath).post().param("item_typed_ids", items)
                .param("target_folder_id", targetFolderId)
                .param("department_id", departmentId)
                .param("is_support_cross_storage", true)
                .responseType(DataTypes.SimpleErrorResponse.class)
                .build();
    }

    public static NetParams<DataTypes.ItemMoveResponse> copyItems(String[] items, long targetFolderId, long departmentId) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(itemCopyPath).post().param("item_typed_ids", items)
                .param("target_folder_id", targetFolderId)
                .param("department_id", departmentId)
                .param("is_support_cross_storage", true)
                .responseType(DataTypes.ItemMoveResponse.class)
                .build();
    }

    public static NetParams<DataTypes.SimpleErrorResponse> preMoveItems(String[] items, long targetFolderId, long departmentId) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(preMovePath).post().param("item_typed_ids", items)
                .param("target_folder_id", targetFolderId)
                .param("department_id", departmentId)
                .param("is_support_cross_storage", true)
                .responseType(DataTypes.SimpleErrorResponse.class)
                .build();
    }

    public static NetParams<DataTypes.ItemMoveResponse> moveItems(String[] items, long targetFolderId, long departmentId) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(itemMovePath).post().param("item_typed_ids", items)
                .param("target_folder_id", targetFolderId)
                .param("department_id", departmentId)
                .param("is_support_cross_storage", true)
                .responseType(DataTypes.ItemMoveResponse.class)
                .build();
    }

    /**
     * reviewId is sent as a string when it is not -1; fileVersionKey is dropped only when null, so
     * an empty key is still sent; is_first is always true.
     */
    public static NetParams<DataTypes.YiqixieResponse> getYiqixieUrl(long fileId, long reviewId, String fileVersionKey) {
        NetParams.Get.ParamsBuilder bulder =
                NetParams.builder()
                        .baseUrl(ServiceConfig.getApiUrl()).path(yiqixieGetUrlPath).path(fileId).get();
        if (reviewId != -1) {
            bulder.param("from_review_id", String.valueOf(reviewId));
        }
        if (fileVersionKey != null) {
            bulder.param("file_version_key", fileVersionKey);
        }
        bulder.param("is_first", true);
        return bulder.responseType(DataTypes.YiqixieResponse.class).build();
    }

    /**
     * Same as getYiqixieUrl except for the path.
     */
    public static NetParams<DataTypes.YiqixieResponse> getCollabEditUrl(long fileId, long reviewId, String fileVersionKey) {
        NetParams.Get.ParamsBuilder bulder =
                NetParams.builder()
                        .baseUrl(ServiceConfig.getApiUrl()).path(collabEditGetUrlPath).path(fileId).get();
        if (reviewId != -1) {
            bulder.param("from_review_id", String.valueOf(reviewId));
        }
        if (fileVersionKey != null) {
            bulder.param("file_version_key", fileVersionKey);
        }
        bulder.param("is_first", true);
        return bulder.responseType(DataTypes.YiqixieResponse.class).build();
    }

    public static NetParams<DataTypes.SearchResultBundle> search(String keyword, int pageNumber, long folderId, String searchId) {
        // Passes a null departmentId, so doSearch sends no department_id at all.
        return doSearch(keyword, pageNumber, folderId, searchId, null);
    }

    public static NetParams<DataTypes.SearchResultBundle> search(String keyword, int pageNumber, String searchId) {
        // Passes 0L, so department_id=0 is sent, and -1 as folderId, so there is no folder filter.
        return doSearch(keyword, pageNumber, -1, searchId, 0L);
    }

    public static NetParams<DataTypes.SearchResultBundle> searchInAllDepartments(String keyword, int pageNumber, String searchId) {
        // Passes -1L, which doSearch sends as department_id=-1.
        return doSearch(keyword, pageNumber, -1, searchId, -1L);
    }

    public static NetParams<DataTypes.SearchResultBundle> searchInDepartment(String keyword, int pageNumber, String searchId, long departmentId) {
        // The caller's departmentId is sent as given, whatever its value.
        return doSearch(keyword, pageNumber, -1, searchId, departmentId);
    }

    /**
     * departmentId is a boxed Long so null can mean omit, while 0 and -1 are both sent; folderId
     * must be above zero to be sent, and searchId goes out as uuid only when non-empty.
     */
    private static NetParams<DataTypes.SearchResultBundle> doSearch(String keyword, int pageNumber, long folderId, String searchId, Long departmentId) {
        NetParams.Get.ParamsBuilder paramsBuilder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(itemSearchPath)
                .get()
                .param("keywords", keyword).param("page_number", pageNumber)
                .param("fields", join(defaultFields));
        if (folderId > 0) {
            paramsBuilder.param("search_in_folder", folderId);
        }
        if (!TextUtils.isEmpty(searchId)) {
            paramsBuilder.param("uuid", searchId);
        }
        if (departmentId != null) {
            paramsBuilder.param("department_id", departmentId);
        }

        return paramsBuilder.responseType(DataTypes.SearchResultBundle.class).build();
    }

    /**
     * Both lists are posted as given.
     */
    public static NetParams<DataTypes.ItemChildPermissionResponse> getChildrenItemsPermissions(List<String> itemIds, List<String> permissions) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(checkChildrenItemsPermissionsPath).post()
                .param("item_typed_ids", itemIds).param("permissions", permissions)
                .responseType(DataTypes.ItemChildPermissionResponse.class)
                .build();
    }

    public static NetParams<PreviewType.PreviewStatusResponse> getPreviewStatus(long fileId, long fileVersionId, long fromReviewId) {
        NetParams.Get.ParamsBuilder building = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(filePreviewStatusPath).path(fileId).get();
        // Both ids must be above zero to be sent, so 0 and -1 are treated alike.
        if (fileVersionId > 0) {
            building.param("file_version_id", fileVersionId);
        }
        if (fromReviewId > 0) {
            building.param("from_review_id", fromReviewId);
        }
        if (fromReviewId > 0) {
            building.param("from_review_id", fromReviewId);
        }
        return building.responseType(PreviewType.PreviewStatusResponse.class).build();
    }

    /**
     * Argument order differs from the six-argument overload (fromReviewId comes second here,
     * fourth there); this one passes -1 as departmentId, so no department is sent.
     */
    public static NetParams<DataTypes.FolderItemBundle> getReviewFolderItems(long folderId, long fromReviewId, String folderType, int pageNumber, int pageSize) {
        return getReviewFolderItems(folderId, folderType, -1, fromReviewId, pageNumber, pageSize);
    }

    /**
     * Like getFolderItemsInDepartment but with an explicit base URL and an optional
     * from_review_id, sent only when above zero.
     */
    public static NetParams<DataTypes.FolderItemBundle> getReviewFolderItems(long folderId, String folderType,
                                                                   long departmentId, long fromReviewId, int pageNumber, int pageSize) {
        NetParams.Get.ParamsBuilder params = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(folderFileListPath).path(folderId).get();
        params.param("fields", join(defaultFields));
        if (pageNumber != -1) {
            params.param("page_number", pageNumber);
        }
        if (pageSize != -1) {
            params.param("page_size", pageSize);
        }
        if (departmentId > 0) {
            params.param("department_id", departmentId);
        }
        if (fromReviewId > 0) {
            params.param("from_review_id", fromReviewId);
        }
        if (!TextUtils.isEmpty(folderType)) {
            params.param("folder_type", folderType);
        }

        return params.responseType(DataTypes.FolderItemBundle.class).build();
    }

    /**
     * page_number is always sent, and page_size only when above zero, a different rule from the -1
     * checks in the other listings; no baseUrl is set.
     */
    public static NetParams<DataTypes.CollaberItemBundle> getCollabItems(int pageNumber, int pageSize) {
        NetParams.Get.ParamsBuilder paramsBuilder =
                NetParams.builder().path(folderFileListForCollabsPath).get()
                        .param("fields", join(defaultFields))
                        .param("page_number", pageNumber);
        if (pageSize > 0) {
            paramsBuilder.param("page_size", pageSize);
        }
        return paramsBuilder.responseType(DataTypes.CollaberItemBundle.class).build();
    }

    /**
     * Each filter is sent only when above zero; with neither one, only the fields list is
     * requested.
     */
    public static NetParams<DataTypes.FolderItemBundle> getExternalEnterpriseFolderItems(long enterpriseId, long uid) {
        NetParams.Get.ParamsBuilder bulder =
                NetParams.builder().path(folderFileListForExternalEnterprisePath).get()
                        .param("fields", join(defaultFields));
        if (enterpriseId > 0) {
            bulder.param("enterprise_id", enterpriseId);
        }
        if (uid > 0) {
            bulder.param("user_id", uid);
        }
        return bulder.responseType(DataTypes.FolderItemBundle.class).build();
    }

    /**
     * Sent as a GET with item_id as a query parameter and no baseUrl; unlockFile below differs
     * only in its path.
     */
    public static NetParams<DataTypes.SimpleResponse> lockFile(long itemId) {
        return NetParams.builder().path(fileLockPath).get().param("item_id", itemId)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> unlockFile(long itemId) {
        return NetParams.builder().path(fileUnlockPath).get().param("item_id", itemId)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * The whole URL is the base and the path is empty; the reply is parsed into a raw Map.
     */
    public static NetParams<Map> fetchMap(String url) {
        return NetParams.builder().baseUrl(url).path("").get().responseType(Map.class).build();
    }
}
