/*
 * Builds one POST that records a user action on an item, with an optional map of extra details,
 * and returns it unsent.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.util.Map;

public class LogApi extends NetApi {
    private static final String actionPath = "/log/action";

    /**
     * uuid, itemId and action are always sent, even if null; itemId goes out as typed_id.
     */
    public static NetParams<DataTypes.SimpleResponse> logAction(String uuid, String action, String itemId, Map<String,Object> additionalInfo){

        NetParams.Post.ParamsBuilder params = NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(actionPath).post().param("uuid", uuid).param("typed_id", itemId).param("action", action);
        // Only a null map is skipped; an empty map is still sent as additional_info.
        if (additionalInfo != null) {
            params.param("additional_info", additionalInfo);
        }
        return params.responseType(DataTypes.SimpleResponse.class).build();
    }
}
