/*
 * Builds collaboration requests. These cover inviting external or internal users and groups to a
 * folder, and reading or joining public-link and external-collab entries by a token. They also
 * edit collaborator roles on an item, delete a collab and mark a folder as recently collaborated.
 * Most methods use ServiceConfig.getApiUrl(), but deleteCollab and markRecentCollabFolder set no
 * base URL. Only editCollabers reshapes its input, sorting Collaber objects into up to three role
 * lists.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.ExternalCollaberInviteResponse;
import com.cybezo.model.user.Collaber;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协作者API接口
 */
public class CollabApi extends NetApi {

    public static final String inviteExternalUserPath = "/collab/invite_external_user";
    public static final String publicLinkPath = "/collab/public_link";
    public static final String joinPublicLinkPath = "/collab/join_public_link";
    public static final String editPath = "/collab/edit";
    public static final String invitePath = "/collab/invite";
    public static final String deletePath = "/collab/delete";
    public static final String markRecentCollabFolderPath = "/folder/mark_recent_collab_folder";
    static final String externalCollabPath = "/collab/external_collab";
    static final String joinExternalCollabPath = "/collab/join_external_collab";
    /**
     * Query key shared by the four link-code GETs; each sends its code under it.
     */
    private static final String tokenKey = "token";

    /**
     * invited_users is the single string email:name, so a null name becomes email:null through
     * string concatenation. resend is always false, and pic_captcha_code is added only for a
     * non-empty code.
     */
    public static NetParams<ExternalCollaberInviteResponse> inviteExternalUser(long folderId, String userEmail, String userName, String message, String code) {
        NetParams.Post.ParamsBuilder builder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(inviteExternalUserPath).post()
                .param("folder_id", folderId)
                .param("invited_users", userEmail + ":" + userName)
                .param("invitation_message", message)
                .param("resend", false);
        if (!TextUtils.isEmpty(code)) {
            builder.param("pic_captcha_code", code);
        }
        return builder.responseType(ExternalCollaberInviteResponse.class)
                .build();
    }


    public static NetParams<DataTypes.CollabFolderItemBundle> getPublicLinkBundle(String linkCode) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(publicLinkPath).get()
                .param(tokenKey, linkCode)
                .responseType(DataTypes.CollabFolderItemBundle.class)
                .build();
    }

    /**
     * Sends the same token GET as getPublicLinkBundle, but to the join path; the two methods below
     * repeat this pair for external collab.
     */
    public static NetParams<DataTypes.CollabFolderItemBundle> joinPublicLink(String linkCode) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(joinPublicLinkPath).get()
                .param(tokenKey, linkCode)
                .responseType(DataTypes.CollabFolderItemBundle.class)
                .build();
    }

    public static NetParams<DataTypes.CollabFolderItemBundle> getExternalCollab(String linkCode) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(externalCollabPath).get()
                .param(tokenKey, linkCode)
                .responseType(DataTypes.CollabFolderItemBundle.class)
                .build();
    }

    public static NetParams<DataTypes.CollabFolderItemBundle> joinExternalCollab(String linkCode) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(joinExternalCollabPath).get()
                .param(tokenKey, linkCode)
                .responseType(DataTypes.CollabFolderItemBundle.class)
                .build();
    }

    /**
     * Each Collaber becomes a map of collab_id and final_role. With direct_role set it goes to
     * edit_collabs_roles. Otherwise user_id is added and it goes to invite_group_collabs_roles if
     * is_group, else to invite_user_collabs_roles. Empty lists are left out, so a null or empty
     * collabers array sends only item_id. For example, one direct, one group and one user collaber
     * give one entry in each list.
     */
    public static NetParams<DataTypes.CollabEditResponse> editCollabers(long itemId, Collaber... collabers) {
        NetParams.Post.ParamsBuilder builder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(editPath).post()
                .param("item_id", itemId);
        List<Map<String, Object>> editList = new ArrayList<>();
        List<Map<String, Object>> groupInviteList = new ArrayList<>();
        List<Map<String, Object>> inviteList = new ArrayList<>();
        if (collabers != null) {
            for (Collaber collaber : collabers) {
                // A new map for each collaber, so the user_id added for invitees never appears in
                // edit entries.
                Map<String, Object> trim = new HashMap<>();
                trim.put("collab_id", collaber.collab_id);
                trim.put("role", collaber.final_role);
                if (collaber.direct_role) {
                    editList.add(trim);
                } else {
                    trim.put("user_id", collaber.getUserID());
                    if (collaber.is_group) {
                        groupInviteList.add(trim);
                    } else {
                        inviteList.add(trim);
                    }
                }
            }
        }

        if (!editList.isEmpty()) {
            builder.param("edit_collabs_roles", editList);
        }

        if (!groupInviteList.isEmpty()) {
            builder.param("invite_group_collabs_roles", groupInviteList);
        }

        if (!inviteList.isEmpty()) {
            builder.param("invite_user_collabs_roles", inviteList);
        }
        return builder.responseType(DataTypes.CollabEditResponse.class)
                .build();
    }

    /**
     * user_ids and ids are sent only when non-null, as invited_users and invited_groups; an empty
     * string is still sent. The message is dropped when null or empty.
     */
    public static NetParams<DataTypes.FolderInsideCollaberBundle> inviteCollabers(long folderId, String user_ids, String ids, String message) {
        NetParams.Post.ParamsBuilder paramsBuilder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(invitePath).post()
                .param("folder_id", folderId);

        if (user_ids != null) {
            paramsBuilder.param("invited_users", user_ids);
        }
        if (ids != null) {
            paramsBuilder.param("invited_groups", ids);
        }

        if ((message != null) && (!"".equals(message))) {
            paramsBuilder.param("invitation_message", message);
        }

        return paramsBuilder
                .responseType(DataTypes.FolderInsideCollaberBundle.class)
                .build();
    }

    /**
     * The single id is wrapped in a one-element long array under collab_ids. No baseUrl is set on
     * this builder.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteCollab(long collabId) {
        return NetParams.builder()
                .path(deletePath).post()
                .param("collab_ids", new long[]{collabId})
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * The folder id is a path segment, and the POST carries no params.
     */
    public static NetParams<DataTypes.SimpleResponse> markRecentCollabFolder(long folderId) {
        return NetParams.builder().path(markRecentCollabFolderPath)
                .path(folderId).post()
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }
}
