/*
 * Static entry points that each build one search request from an API class and run it through
 * NetEngine with fetchSync, returning the parsed bundle. Each call waits for the response before
 * returning, and any exception goes straight to the caller. Keyword, limit and marker arguments
 * are forwarded unchanged.
 */
package com.cybezo.service.search;

import com.cybezo.api.DepartmentApi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.GsonConvert;
import com.cybezo.api.MessageApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.json.JSON;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.net.scene.NetEngine;

import java.lang.reflect.Type;

public class SearchRequestManager {
    /**
     * @param keyword 关键字
     * @param limit   条目数量
     */
    public static DataTypes.SearchResultBundle searchFiles(String keyword, int limit, long parentId, String marker) throws Exception {
        // parentId is passed to FileFolderApi.search along with the keyword, limit and marker.
        return NetEngine.request(FileFolderApi.search(keyword, limit, parentId, marker)).fetchSync();
    }

    public static DataTypes.MessageSearchResponse searchMessages(String keyword, String marker, int limit) throws Exception {
        // Message results use a custom Gson converter, so BaseMessage values are read by
        // MessageSearchJsonDeserializer rather than the default conversion.
        return NetEngine.request(MessageApi.searchMessages(keyword, marker, limit))
                .setConverter(new GsonConvert(JSON.defaultGsonBuilder()
                .registerTypeAdapter((Type) MessageSearch.BaseMessage.class, (Object) new MessageSearch.MessageSearchJsonDeserializer())
                .create())).fetchSync();
    }

    /**
     * @param keyword 关键字
     */
    public static DataTypes.DepartmentSearchBundle searchDepartments(String keyword) throws Exception {
        // Only a keyword is sent, with no limit or marker.
        return NetEngine.request(DepartmentApi.searchDepartments(keyword)).fetchSync();
    }

    public static DataTypes.SearchResultBundle searchFolderContent(String keyword, int limit, String marker) throws Exception {
        // Uses FileFolderApi.searchInAllDepartments, unlike searchFileContent, which uses the
        // three-argument FileFolderApi.search.
        return NetEngine.request(FileFolderApi.searchInAllDepartments(keyword, limit, marker)).fetchSync();
    }

    public static DataTypes.SearchResultBundle searchFileContent(String keyword, int limit, String marker) throws Exception {
        return NetEngine.request(FileFolderApi.search(keyword, limit, marker)).fetchSync();
    }

    public static DataTypes.SearchResultBundle searchFilesInParent(String keyword, int limit, String marker, long gap) throws Exception {
        // gap is forwarded as the last argument to FileFolderApi.searchInDepartment.
        return NetEngine.request(FileFolderApi.searchInDepartment(keyword, limit, marker, gap)).fetchSync();
    }


}
