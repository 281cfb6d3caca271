/*
 * Builds `NetParams` requests for share links: reading a link by its name and password, listing
 * and reading share processes, creating and updating links, closing them, and counting a folder's
 * files. Creating and updating apply the same rules. Preview limits, download limits and watermark
 * text are sent only when the link's access is not `collaborators` and the item allows share
 * management. A limit the user has not set falls back to the item default, then to a `SharedLink`
 * constant. Passwords are sent only for protected links. `closeShareProcess` and
 * `createShareProcessWithOptions` both write into the `ShareProcess` they receive.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.FolderChildCountResp;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class ShareLinkApi extends NetApi {
    /**
     * Same process endpoints as `ReviewApi`; these are told apart by `type` 2 and the `id` key.
     */
    public static final String processListPath = "/process/get_list";
    public static final String processInfoPath = "/process/get_info";

    private static final String linkInfoPath = "/share_link/info";
    public static final String updateLinkPath = "/share_link/update";
    public static final String createLinkPath = "/share_link/create";
    private static final String folderFileCountPath = "/share_link/get_folder_file_count";

    /**
     * @return DataTypes.ShareLinkInfoResponse
     */
    public static NetParams<DataTypes.ShareLinkInfoResponse> getShareLinkInfo(String name, String pwd) {
        // The link's name is appended as a path segment, and the request is a POST even though it
        // reads link info.
        NetParams.Post.ParamsBuilder paramsBuilder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                linkInfoPath
        ).path(name).post();

        // Only a non-empty password is posted, so null and "" both send no `password` key.
        if (!TextUtils.isEmpty(pwd)) {
            paramsBuilder.param("password", pwd);
        }

        return paramsBuilder.responseType(DataTypes.ShareLinkInfoResponse.class).build();
    }


    public static NetParams<DataTypes.ShareListResponse> getShareList(int page_number, BaseItem item) {
        // `type` 2 selects share processes on the shared list endpoint, and the typed id is
        // "folder_" or "file_" plus the item id.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                processListPath).get().param
                (
                        "page_number",
                        page_number
                ).param(
                "type",
                2
        ).param(
                "typed_id",
                (item.isFolder() ? "folder_" : "file_") + item.id
        ).responseType(DataTypes.ShareListResponse.class).build();
    }

    public static NetParams<DataTypes.ShareProcessInfoResponse> getShareProcessInfo(long process_id) {
        // The id goes under the key `id`; the review variant of this call uses `review_id`.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                processInfoPath).get().param
                (
                        "id",
                        process_id
                ).responseType(DataTypes.ShareProcessInfoResponse.class).build();
    }

    public static NetParams<DataTypes.EditShareProcessResponse> updateShareProcess(ShareProcess process, long[] addGroups, long[] addUsers, long[] deleteUsers, boolean sendMessage) {
        // The link's `unique_name` is the path segment, so `process.share_link` must be non-null.
        // The group and user arrays are each optional.
        NetParams.Post.ParamsBuilder paramsBuilder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                updateLinkPath
        ).path(process.share_link.unique_name).post();
        if (addGroups != null)
            paramsBuilder.param("add_group_ids", addGroups);
        if (addUsers != null)
            paramsBuilder.param("add_user_ids", addUsers);
        if (deleteUsers != null)
            paramsBuilder.param("delete_user_ids", deleteUsers);


        if (!process.share_link.access.equals(Access.collaborators.getValue()) && process.share_link.item.is_share_management) { //仅"外链模式"才需要提交最大预览数和下载数
            // 当前分享方式无权限不提交preview
            if (process.share_link.is_preview_limit) {  //最大预览次数做了个性化处理
                // A personalised limit is sent exactly as set, with `is_preview_limit` true.
                paramsBuilder.param("preview_limit", process.share_link.preview_limit);
                paramsBuilder.param("is_preview_limit", true);
            } else {
                // Fallback order is the link's own positive value, then the item's positive
                // default, then `DEFAULT_PREVIEW_COUNT`. For example, a link value of 0 with an
                // item default of 5 sends 5; if both are 0, the constant is sent.
                int preview_limit = process.share_link.preview_limit;
                if (preview_limit <= 0) {
                    if (process.share_link.item.share_default_preview_limit > 0) {
                        preview_limit = process.share_link.item.share_default_preview_limit;
                    } else {
                        preview_limit = DataTypes.SharedLink.DEFAULT_PREVIEW_COUNT;
                    }
                }
                paramsBuilder.param("preview_limit", preview_limit);
                paramsBuilder.param("is_preview_limit", false);
            }

            // Download limits follow the same pattern as preview limits, keyed by
            // `is_download_limit_v2`.
            if (process.share_link.is_download_limit_v2) {
                paramsBuilder.param("download_limit_v2", process.share_link.download_limit_v2);
                paramsBuilder.param("is_download_limit_v2", true);
            } else {
                // The fallback here uses the item's share_default_download_limit, as
                // createShareProcessWithOptions does.
                int download_limit_v2 = process.share_link.download_limit_v2;
                // A link value of -1 with an item default of 3 sends 3; if neither is positive,
                // `DEFAULT_DOWNLOAD_COUNT` is sent.
                if (download_limit_v2 <= 0) {
                    if (process.share_link.item.share_default_download_limit > 0) {
                        download_limit_v2 = process.share_link.item.share_default_download_limit;
                    } else {
                        download_limit_v2 = DataTypes.SharedLink.DEFAULT_DOWNLOAD_COUNT;
                    }
                }
                paramsBuilder.param("download_limit_v2", download_limit_v2);
                paramsBuilder.param("is_download_limit_v2", false);
            }

            // When the watermark text is not customised, an empty string is sent with the flag
            // false, rather than leaving the key out.
            if (process.share_link.is_watermark_customize_content) {
                paramsBuilder.param("watermark_customize_content", process.share_link.watermark_customize_content);
                paramsBuilder.param("is_watermark_customize_content", true);
            } else {
                paramsBuilder.param("watermark_customize_content", "");
                paramsBuilder.param("is_watermark_customize_content", false);
            }
        }

        // These keys are sent on every update. A null or empty description becomes "", and
        // `current_version` is true exactly when `item_version` is 0.
        paramsBuilder.param(
                "expired",
                process.expired
        ).param(
                "closed",
                process.is_closed
        ).param("description", TextUtils.isEmpty(process.description) ? "" : process.description).param("id", process.id).param("name", process.name).param("access", process.share_link.access).param("current_version", process.share_link.item_version == 0).param("disable_download", process.share_link.disable_download).param("disable_forward", process.share_link.disable_forward).param("due_time", process.share_link.due_time);

        // The password is posted only for a protected link; an unprotected link sends just
        // `password_protected=false`.
        if (process.share_link.password_protected) {
            paramsBuilder.param("password", process.share_link.password);
            paramsBuilder.param("password_protected", true);
        } else {
            paramsBuilder.param("password_protected", false);
        }
        paramsBuilder.param("need_send_message", sendMessage);
        return paramsBuilder.responseType(DataTypes.EditShareProcessResponse.class).build();
    }

    public static NetParams<DataTypes.ShareProcessInfoResponse> createShareProcess(ShareProcess process, long[] invited_user_ids, long[] invited_group_ids, boolean current) {
        // Plain creation is the same as the options variant with `isFromApplet` false.
        return createShareProcessWithOptions(process, false, invited_user_ids, invited_group_ids, current);
    }

    public static NetParams<DataTypes.ShareProcessInfoResponse> createShareProcessWithOptions(ShareProcess process, boolean isFromApplet, long[] invited_user_ids, long[] invited_group_ids, boolean current) {

        // Needs a logged-in user with enterprise info cached; its force-watermark flag is copied
        // into the request below.
        EnterpriseInfo enterpriseInfo = AppDataCache.getUserInfo().getEnterprise();
        NetParams.Post.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                createLinkPath
        ).post();


        // 当前分享方式无权限不提交preview
        if (!process.share_link.access.equals(Access.collaborators.getValue()) && process.share_link.item.is_share_management) { //仅"外链模式"才需要提交最大预览数和下载数
            if (process.share_link.is_preview_limit) {  //最大预览次数做了个性化处理
                builder.param("preview_limit", process.share_link.preview_limit);
                builder.param("is_preview_limit", true);
            } else {
                int preview_limit = process.share_link.preview_limit;
                if (preview_limit <= 0) {
                    if (process.share_link.item.share_default_preview_limit > 0) {
                        preview_limit = process.share_link.item.share_default_preview_limit;
                    } else {
                        preview_limit = DataTypes.SharedLink.DEFAULT_PREVIEW_COUNT;
                    }
                }
                builder.param("preview_limit", preview_limit);
                builder.param("is_preview_limit", false);
            }

            if (process.share_link.is_download_limit_v2) {
                builder.param("download_limit_v2", process.share_link.download_limit_v2);
                builder.param("is_download_limit_v2", true);
            } else {
                int download_limit_v2 = process.share_link.download_limit_v2;
                if (download_limit_v2 <= 0) {
                    if (process.share_link.item.share_default_download_limit > 0) {
                        download_limit_v2 = process.share_link.item.share_default_download_limit;
                    } else {
                        download_limit_v2 = DataTypes.SharedLink.DEFAULT_DOWNLOAD_COUNT;
                    }
                }
                builder.param("download_limit_v2", download_limit_v2);
                builder.param("is_download_limit_v2", false);
            }

            if (process.share_link.is_watermark_customize_content) {
                builder.param("watermark_customize_content", process.share_link.watermark_customize_content);
                builder.param("is_watermark_customize_content", true);
            } else {
                builder.param("watermark_customize_content", "");
                builder.param("is_watermark_customize_content", false);
            }
        }

        // Invited users and groups are optional; group ids are posted under `group_ids`.
        if (invited_user_ids != null)
            builder.param("invited_user_ids", invited_user_ids);

        if (invited_group_ids != null)
            builder.param("group_ids", invited_group_ids);

        builder.param("is_from_applet", isFromApplet);

        builder.param("disable_forward", process.share_link.disable_forward);
        builder.param("share_type", process.share_link.share_type);
        builder.param("is_open_share_watermark_protected", process.share_link.is_open_share_watermark_protected);
        // Taken from the enterprise settings, not from the link.
        builder.param("is_open_share_force_watermark_protected", enterpriseInfo.is_open_share_force_watermark_protected); // 禁止关闭水印
        // 添加简介
        builder.param("description", process.description);

        // Any casing of "open" is normalised to `Access.open.getValue()`. This overwrites
        // `process.share_link.access` on the caller's object before it is sent.
        if (process.share_link.access.equalsIgnoreCase("open"))
            process.share_link.access = Access.open.getValue();
        builder.param("access", process.share_link.access);
        // `current` comes from the caller here, whereas the update derives it from `item_version`.
        builder.param("current_version", current);
        builder.param("disable_download", process.share_link.disable_download);
        builder.param("due_time", process.share_link.due_time);


        if (process.share_link.password_protected) {
            builder.param("password", process.share_link.password);
            builder.param("password_protected", true);
        } else {
            builder.param("password_protected", false);
        }
        // Target typed id, e.g. folder 42 gives "folder_42" and file 42 gives "file_42".
        if (process.share_link.item.isFolder())
            builder.param("item_typed_id", "folder_" + process.share_link.item.id);
        else
            builder.param("item_typed_id", "file_" + process.share_link.item.id);


        return builder.responseType(DataTypes.ShareProcessInfoResponse.class).build();
    }

    /**
     * Closing is an update with `is_closed` set to true on the caller's object, no user or group
     * changes, and no message sent.
     */
    public static NetParams<DataTypes.EditShareProcessResponse> closeShareProcess(ShareProcess share_process) {

        share_process.is_closed = true;
        return updateShareProcess(share_process, null, null, null, false);
    }

    public static NetParams<FolderChildCountResp> getFolderFileCount(long folder_id) {
        // GET with the folder id as the only query parameter.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(folderFileCountPath).get().param("folder_id", folder_id).responseType(FolderChildCountResp.class).build();
    }
}
