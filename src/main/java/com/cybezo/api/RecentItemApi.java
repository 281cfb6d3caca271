/*
 * Builds NetParams requests for recently used items: listing them with a standard field list,
 * clearing them, and marking one item as used. Nothing is sent here; callers execute the returned
 * requests.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class RecentItemApi {

    public static final String PATH_GET_LIST = "/recent_item/get_list";
    public static final String PATH_CLEAR = "/recent_item/clear";
    public static final String PATH_MARK_AS_USED = "/recent_item/mark_as_used";

    private static final String KEY_ITEM_ID = "item_id";
    private static final String KEY_ITEM_TYPE = "item_type";

    /**
     * limit is sent only when positive, so zero or a negative value leaves it out. The fields
     * parameter comes from FileFolderApi.join over FileFolderApi.defaultFields.
     */
    public static NetParams<DataTypes.RecentItemResponse> getRecentItems(int limit) {
        NetParams.Get.ParamsBuilder builder = NetParams.builder()
                .path(PATH_GET_LIST)
                .get()
                .param("fields", FileFolderApi.join(FileFolderApi.defaultFields));
        if (limit > 0) {
            builder.param("limit", limit);
        }
        return builder.responseType(DataTypes.RecentItemResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> clearRecentItems() {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(PATH_CLEAR)
                .post()
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Records one use of an item, sending its id and the itemType string as given.
     */
    public static NetParams<DataTypes.SimpleResponse> markItemAsUsed(long itemId, String itemType) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(PATH_MARK_AS_USED)
                .post()
                .param(KEY_ITEM_ID, itemId)
                .param(KEY_ITEM_TYPE, itemType)
                .responseType(DataTypes.SimpleResponse.class).build();
    }
}
