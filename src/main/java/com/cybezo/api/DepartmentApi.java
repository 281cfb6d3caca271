/*
 * Builds department directory requests: keyword search, department info, the current user's
 * departments and root tree position, item counts for several departments, and a department's
 * members. Two methods share userListPath. getDepartmentContacts pages through members with an
 * optional search string, while getDepartmentUsers sends no_pagination false and no page. The
 * item-count and root-department calls set no base URL.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.util.List;

public class DepartmentApi extends NetApi {

    public static final String searchPath = "/department/search";
    public static final String userListPath = "/department/user_list";
    public static final String infoPath = "/department/info";
    public static final String userDepartmentsPath = "/department/get_user_departments";
    public static final String itemCountPath = "/department/get_departments_item_count";
    public static final String findUserInTreePath = "/department/find_user_in_departments_tree";

    public static NetParams<DataTypes.DepartmentSearchBundle> searchDepartments(String searchString) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(searchPath).get()
                .param("keywords", searchString)
                .responseType(DataTypes.DepartmentSearchBundle.class)
                .build();
    }

    /**
     * permissionFilter is sent under the direct key. search_string is added only when non-empty,
     * so a null and an empty string produce the same request.
     */
    public static NetParams<DataTypes.DepartmentContactsBundle> getDepartmentContacts(long departmentId, String searchString, boolean permissionFilter, int page) {
        NetParams.Post.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(userListPath).post()
                .param("direct", permissionFilter)
                .param("department_id", departmentId)
                .param("page_number", page);
        if (!TextUtils.isEmpty(searchString))
            builder.param("search_string", searchString);
        return builder.responseType(DataTypes.DepartmentContactsBundle.class)
                .build();
    }

    /**
     * Unlike getDepartmentContacts, this flag is sent under permission_filter.
     */
    public static NetParams<DataTypes.DepartmentInfoBundle> getDepartmentInfo(long departmentId, boolean permission_filter) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(infoPath).post()
                .param("department_id", departmentId)
                .param("permission_filter", permission_filter)
                .responseType(DataTypes.DepartmentInfoBundle.class)
                .build();
    }

    public static NetParams<DataTypes.UserDepartmentsResponse> getUserDepartments() {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(userDepartmentsPath).get()
                .responseType(DataTypes.UserDepartmentsResponse.class).build();
    }

    /**
     * Same path as getDepartmentContacts but without page_number or search_string; no_pagination
     * is sent as false.
     */
    public static NetParams<DataTypes.DepartmentContactsBundle> getDepartmentUsers(long departmentId, boolean direct) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(userListPath).post()
                .param("no_pagination", false)
                .param("direct", direct)
                .param("department_id", departmentId)
                .responseType(DataTypes.DepartmentContactsBundle.class)
                .build();
    }

    /**
     * The whole id list goes as one department_ids value, and an empty list is still sent.
     */
    public static NetParams<DataTypes.SpaceItemCountResponse> getDepartmentItemCounts(List<Long> departmentIds) {
        return NetParams.builder().path(itemCountPath).post()
                .param("department_ids", departmentIds)
                .responseType(DataTypes.SpaceItemCountResponse.class)
                .build();
    }

    public static NetParams<DataTypes.UserRootDepartmentBundle> getUserRootDepartment() {
        return NetParams.builder().path(findUserInTreePath).get()
                .responseType(DataTypes.UserRootDepartmentBundle.class)
                .build();
    }
}
