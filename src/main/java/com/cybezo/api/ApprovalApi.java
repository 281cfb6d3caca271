/*
 * Builds request objects for review endpoints: a review's info, its item list and its comments,
 * closing a review, and four kinds of behavior. All four behaviors POST to behaviorStartPath with
 * a behavior_type and a behavior_params map. Each static method chains NetParams.builder() through
 * ServiceConfig.getApiUrl(), a path, the HTTP verb and the params, then sets the response class
 * and returns the built NetParams. No state is kept. The move, copy and share-link-create calls
 * send a review id as behavior_review_id.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.util.HashMap;
import java.util.Map;

public class ApprovalApi {
    public static final String processInfoPath = "/process/get_info";
    public static final String itemListPath = "/review/get_item_list";
    public static final String commentListPath = "/review/comment_list";
    public static final String closePath = "/review/close";
    public static final String behaviorStartPath = "/review/behavior_start";
    public static final String itemMovePath = "/item/move";
    public static final String itemCopyPath = "/item/copy";
    public static final String shareLinkCreatePath = "/share_link/create";


    /**
     * @param reviewId 审查id
     */
    public static NetParams<DataTypes.ApprovalInfoResponse> getApprovalInfo(long reviewId) {
        // The review id is sent as the review_id query parameter of a GET.
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(processInfoPath).get()
                .param("review_id", reviewId)
                .responseType(DataTypes.ApprovalInfoResponse.class)
                .build();
    }

    /**
     * Passes -1, so no page_number is sent, and true, which is sent as no_pagination.
     */
    public static NetParams<DataTypes.ApprovalFileListResponse> getApprovalFileList(long reviewId) {
        return getApprovalFileListPaged(reviewId, -1, true);
    }

    /**
     * nextPage is sent unchanged as no_pagination, and page_number is added only when pageNumber
     * is positive. For example, (7, 3, false) sends review_id=7, no_pagination=false and
     * page_number=3, while (7, 0, false) leaves out page_number.
     */
    public static NetParams<DataTypes.ApprovalFileListResponse> getApprovalFileListPaged(long reviewId, int pageNumber,boolean nextPage) {
        NetParams.Get.ParamsBuilder builder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(itemListPath).get()
                .param("review_id", reviewId)
                .param("no_pagination", nextPage);
                if (pageNumber>0){
                    builder.param("page_number",pageNumber);
                }
        return builder
                .responseType(DataTypes.ApprovalFileListResponse.class)
                .build();
    }

    /**
     * @param reviewId 审查id
     */
    public static NetParams<DataTypes.ReviewInfoComments> getReviewComments(long reviewId) {
        // Here the review id is a path segment after commentListPath, not a query parameter, and
        // the GET carries no params.
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(commentListPath).path(reviewId).get()
                .responseType(DataTypes.ReviewInfoComments.class)
                .build();
    }

    /**
     * Puts the typed item ids, target folder and department into a raw map, which is sent as the
     * single behavior_params value with behavior_type 1.
     */
    public static NetParams<DataTypes.SimpleResponse> startItemsBehaviorOne(String[] itemTypedIds, long targetFolderId, long departmentId) {
        Map params = new HashMap();
        params.put("item_typed_ids", itemTypedIds);
        params.put("target_folder_id", targetFolderId);
        params.put("department_id", departmentId);

        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(behaviorStartPath).post().param("behavior_params", params)
                .param("behavior_type", 1)
                .responseType(DataTypes.SimpleResponse.class)
                .build();

    }

    /**
     * The payload is the same as in startItemsBehaviorOne; only behavior_type differs, here 2.
     */
    public static NetParams<DataTypes.SimpleResponse> startItemsBehaviorTwo(String[] itemTypedIds, long targetFolderId, long departmentId) {

        Map params = new HashMap();
        params.put("item_typed_ids", itemTypedIds);
        params.put("target_folder_id", targetFolderId);
        params.put("department_id", departmentId);

        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(behaviorStartPath).post()
                .param("behavior_params", params)
                .param("behavior_type", 2)
                .responseType(DataTypes.SimpleResponse.class)
                .build();

    }

    /**
     * Flattens a ShareProcess into behavior_params with behavior_type 3. The user and group arrays
     * are included only when non-null. shareProcess, share_link, share_link.item and
     * share_link.access must be non-null, because each is dereferenced without a check.
     */
    public static NetParams<DataTypes.SimpleResponse> startShareLinkBehavior(ShareProcess shareProcess, long[] userIds, long[] groupIds, boolean processHasFile) {
        NetParams.Post.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(behaviorStartPath).post();
        Map params = new HashMap();
        if (userIds != null) {
            params.put("invited_user_ids", userIds);
        }

        if (groupIds != null) {
            params.put("group_ids", groupIds);
        }

        params.put("description", shareProcess.description);
        // Replaces access spelled "open" in any letter case with Access.open.getValue(). This
        // writes to the caller's share_link, and both the access param and the collaborators
        // comparison below use the replaced value.
        if (shareProcess.share_link.access.equalsIgnoreCase("open")) {
            shareProcess.share_link.access = Access.open.getValue();
        }

        params.put("access", shareProcess.share_link.access);
        // current_version carries the processHasFile flag.
        params.put("current_version", processHasFile);
        params.put("disable_download", shareProcess.share_link.disable_download);
        params.put("due_time", shareProcess.share_link.due_time);
        // The limit and watermark keys are sent only when access differs from the collaborators
        // value and the item has is_share_management set. Otherwise none of them appear.
        if (!shareProcess.share_link.access.equals(Access.collaborators.getValue()) && shareProcess.share_link.item.is_share_management) {
            //预览次数
            int preview_limit;
            // When the flag is set, the stored limit is sent as is, even if it is zero. When it is
            // not set, the first positive value wins: the link's limit, then the item's
            // share_default_preview_limit, then DEFAULT_PREVIEW_COUNT. For example, a link limit
            // of 0 and an item limit of 5 sends 5; both 0 sends the default.
            if (shareProcess.share_link.is_preview_limit) {
                params.put("preview_limit", shareProcess.share_link.preview_limit);
                params.put("is_preview_limit", true);
            } else {
                preview_limit = shareProcess.share_link.preview_limit > 0 ? shareProcess.share_link.preview_limit : (shareProcess.share_link.item.share_default_preview_limit > 0 ? shareProcess.share_link.item.share_default_preview_limit : DataTypes.SharedLink.DEFAULT_PREVIEW_COUNT);
                params.put("preview_limit", preview_limit);
                params.put("is_preview_limit", false);
            }

            int download_limit_v2;
            // Download limits follow the same chain, falling back to item.share_max_download_limit
            // and then DEFAULT_DOWNLOAD_COUNT. is_download_limit_v2 records which branch ran.
            if (shareProcess.share_link.is_download_limit_v2) {
                params.put("download_limit_v2", shareProcess.share_link.download_limit_v2);
                params.put("is_download_limit_v2", true);
            } else {
                download_limit_v2 = shareProcess.share_link.download_limit_v2 > 0 ? shareProcess.share_link.download_limit_v2 : (shareProcess.share_link.item.share_max_download_limit > 0 ? shareProcess.share_link.item.share_max_download_limit : DataTypes.SharedLink.DEFAULT_DOWNLOAD_COUNT);
                params.put("download_limit_v2", download_limit_v2);
                params.put("is_download_limit_v2", false);
            }

            if (shareProcess.share_link.is_watermark_customize_content) {
                params.put("watermark_customize_content", shareProcess.share_link.watermark_customize_content);
                params.put("is_watermark_customize_content", true);
            } else {
                // Without custom content the watermark is sent as an empty string rather than left
                // out.
                params.put("watermark_customize_content", "");
                params.put("is_watermark_customize_content", false);
            }
        }


        // password is sent only when the link is protected; password_protected is always present.
        if (shareProcess.share_link.password_protected) {
            params.put("password", shareProcess.share_link.password);
            params.put("password_protected", true);
        } else {
            params.put("password_protected", false);
        }

        // The item is named by a typed id string: folder_ or file_ followed by the numeric id, so
        // a folder with id 42 gives folder_42.
        if (shareProcess.share_link.item.isFolder()) {
            params.put("item_typed_id", "folder_" + shareProcess.share_link.item.id);
        } else {
            params.put("item_typed_id", "file_" + shareProcess.share_link.item.id);
        }

        builder.param("behavior_params", params)
                .param("behavior_type", 3);
        return builder
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * The reviewId argument is sent as file_id inside behavior_params, with behavior_type 4.
     */
    public static NetParams<DataTypes.SimpleResponse> startFileBehavior(long reviewId) {

        Map params = new HashMap();
        params.put("file_id", reviewId);
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(behaviorStartPath).post()
                .param("behavior_params", params)
                .param("behavior_type", 4)
                .responseType(DataTypes.SimpleResponse.class)
                .build();

    }

    public static NetParams<DataTypes.SimpleResponse> closeReview(long reviewId) {

        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(closePath).post()
                .param("review_id", reviewId)
                .responseType(DataTypes.SimpleResponse.class)
                .build();

    }

    /**
     * is_support_cross_storage is always true, and the review id is sent as behavior_review_id.
     */
    public static NetParams<DataTypes.ItemMoveResponse> moveItem(long reviewId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(itemMovePath).post()
                .param("is_support_cross_storage", true)
                .param("behavior_review_id", reviewId)
                .responseType(DataTypes.ItemMoveResponse.class)
                .build();
    }

    /**
     * Sends the same params as moveItem to itemCopyPath and also parses an ItemMoveResponse.
     */
    public static NetParams<DataTypes.ItemMoveResponse> copyItem(long reviewId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(itemCopyPath).post()
                .param("is_support_cross_storage", true)
                .param("behavior_review_id", reviewId)
                .responseType(DataTypes.ItemMoveResponse.class)
                .build();
    }

    /**
     * Only behavior_review_id is sent; the response is parsed as a ShareProcessInfoResponse.
     */
    public static NetParams<DataTypes.ShareProcessInfoResponse> createShareLink(long reviewId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(shareLinkCreatePath).post()
                .param("behavior_review_id", reviewId)
                .responseType(DataTypes.ShareProcessInfoResponse.class)
                .build();
    }
}
