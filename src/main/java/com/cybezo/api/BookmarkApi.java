/*
 * Builds bookmark requests on ServiceConfig.getApiUrl(): add, delete, list, pin to top and space
 * info. Add and delete identify the item by a typed id string built from the enum constant's name
 * and the item id, so both calls produce the same string for the same arguments.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.util.Locale;

public class BookmarkApi extends NetApi {
    public static final String addPath = "/bookmark/add";
    public static final String deletePath = "/bookmark/delete";
    public static final String getListPath = "/bookmark/get_list";
    public static final String topPath = "/bookmark/top";
    public static final String getSpaceInfoPath = "/bookmark/get_space_info";

    /**
     * typed_id is formatted as name_id with Locale.ENGLISH, so the id digits stay ASCII whatever
     * the device locale. For example, a constant named file with id 42 gives file_42.
     */
    public static NetParams<DataTypes.BookMarkAddResponse> addBookmark(BookMarkType bookMarkType, long item_id) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(addPath).post()
                .param("typed_id", String.format(Locale.ENGLISH, "%s_%d", bookMarkType.name(), item_id))
                .responseType(DataTypes.BookMarkAddResponse.class)
                .build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteBookmark(BookMarkType bookMarkType, long item_id) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(deletePath).post()
                .param("typed_id", String.format(Locale.ENGLISH, "%s_%d", bookMarkType.name(), item_id))
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    public static NetParams<DataTypes.BookMarkListResponse> getBookmarkList(int page) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(getListPath).get()
                .responseType(DataTypes.BookMarkListResponse.class)
                .build();
    }

    /**
     * item_id is sent under frequently_used_item_id, and the top flag is sent as given.
     */
    public static NetParams<DataTypes.SimpleResponse> setBookmarkTop(long item_id, boolean top) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(topPath).post()
                .param("frequently_used_item_id", item_id)
                .param("top", top)
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    public static NetParams<DataTypes.BookMarkSpaceInfoResponse> getBookmarkSpaceInfo() {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(getSpaceInfoPath).get()
                .responseType(DataTypes.BookMarkSpaceInfoResponse.class)
                .build();
    }

}
