/*
 * Builds the two follow requests, which add or remove a follow on one item. Both post its typed id
 * under the same key to the API URL, parse a SimpleResponse and return the NetParams unsent.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class FollowApi extends NetApi {

    public static final String addFollowPath = "/follow/add";
    public static final String deleteFollowPath = "/follow/delete";

    /**
     * Shared by both methods so add and delete send the id under the same name.
     */
    private static final String typedIdKey = "typed_id";

    /**
     * The id is posted as given; there is no null or empty check.
     */
    public static NetParams<DataTypes.SimpleResponse> addFollow(String typeId) {
        NetParams.Post.ParamsBuilder params = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(addFollowPath).post().param(typedIdKey, typeId);

        return params.responseType(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteFollow(String typeId) {
        NetParams.Post.ParamsBuilder params = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(deleteFollowPath).post().param(typedIdKey, typeId);

        return params.responseType(DataTypes.SimpleResponse.class).build();
    }
}
