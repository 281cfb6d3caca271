/*
 * Builds user-bookmark requests on ServiceConfig.getApiUrl(): add and delete each POST a user_id,
 * and the list call is a GET with no params.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class Bookmark_UserApi {
    public static final String getUserListPath = "/bookmark_user/get_list";
    public static final String addUserPath = "/bookmark_user/add";
    public static final String deleteUserPath = "/bookmark_user/delete";

    /**
     * Add and delete differ only in path; both send the id under the user_id key.
     */
    public static NetParams<DataTypes.SimpleResponse> addUserBookmark(long user_id) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(addUserPath).post()
                .param("user_id", user_id)
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteUserBookmark(long user_id) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(deleteUserPath).post()
                .param("user_id", user_id)
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * Takes no paging argument and parses a UserMarkedListResponse.
     */
    public static NetParams<DataTypes.UserMarkedListResponse> getUserBookmarkList() {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(getUserListPath).get()
                .responseType(DataTypes.UserMarkedListResponse.class)
                .build();
    }

}
