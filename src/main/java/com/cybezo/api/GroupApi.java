/*
 * Builds group requests: the list of groups and the members of one group. Both are POSTs to the
 * API URL with no_pagination=true, so each asks for every row at once, and return the built
 * NetParams without sending it.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class GroupApi extends NetApi {

    public static final String groupListPath = "/group/group_list";
    public static final String userListPath = "/group/user_list";

    /**
     * No filter; the single no_pagination flag is the only parameter.
     */
    public static NetParams<DataTypes.GroupListResponse> getGroupList() {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(groupListPath).post()
                .param("no_pagination", true).responseType(DataTypes.GroupListResponse.class).build();
    }

    /**
     * groupId and both flags are always sent; includeUserDepartInfo maps to
     * include_user_departments_info and fromCollab to from_collab_context.
     */
    public static NetParams<DataTypes.GroupMemberListBundle> getGroupMembers(long groupId, boolean fromCollab, String keyword, boolean includeUserDepartInfo) {
        NetParams.Post.ParamsBuilder params =
                NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                        .path(userListPath).post().param("no_pagination", true)
                        .param("group_id", groupId).param("include_user_departments_info", includeUserDepartInfo)
                        .param("from_collab_context", fromCollab);
        // A null or empty keyword leaves the member list unfiltered.
        if (!TextUtils.isEmpty(keyword)) {
            params.param("search_string", keyword);
        }
        return params.responseType(DataTypes.GroupMemberListBundle.class).build();
    }
}
