/*
 * Builds request descriptions for the user-account endpoints. Each static method chains
 * NetParams.builder() through an optional host, a path constant, GET or POST, its parameters and a
 * response class, then returns the built NetParams without sending anything. The class holds no
 * state, so the methods can be called in any order. loginApp is the only request built
 * withoutAuth, and getUserDetail is the only one that takes its host from ServiceConfig. The
 * contact listing and search methods all funnel into getContacts and differ only in the flags,
 * extra map entries and optional filters they pass.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.util.HashMap;
import java.util.Map;

public class UserApi {

    /**
     * The path constants are relative: each method hands one to path(), and the host comes from
     * baseUrl() where one is given, otherwise from the builder's default.
     */
    public static final String invitePath = "/user/invite";

    public static final String disinvitePath = "/user/disinvite";

    public static final String refreshAuthTokenPath = "/user/refresh_auth_token";

    public static final String contactsPath = "/user/contacts";

    public static final String deletePath = "/user/delete";

    public static final String deviceRegisterPath = "/user/device_register";

    public static final String accountInfoPath = "/user/account_info";

    public static final String editPath = "/user/edit";

    public static final String languageSettingPath = "/user/language_setting";

    public static final String appLoginPath = "/app_login";

    public static final String checkTwoStepPath = "/user/check_two_step";

    public static final String detailPath = "/user/detail";

    public static final String verifyIdCardThreeFactorPath = "/user/verify_id_card_three_factor";

    /**
     * Built withoutAuth, so it can run before any session exists. The host is fixed here instead
     * of coming from ServiceConfig, so it does not follow the hybrid host settings.
     */
    public static NetParams<DataTypes.LoginResponse> loginApp(String secureZone) {
        // secure_zone is passed through unchanged, login_type is always "app", and the reply is
        // parsed as LoginResponse.
        NetParams.Post.ParamsBuilder builder = NetParams.builder()
                .baseUrl("https://account.vendor.example/").withoutAuth()
                .path(appLoginPath).post();
        builder.param("secure_zone", secureZone);
        builder.param("login_type", "app");
        builder.param("_fstate", "ACBFJFDCCEEL");
        return builder.responseType(DataTypes.LoginResponse.class).build();
    }

    public static NetParams<UserInfo> getAccountInfo() {
        // No baseUrl and no parameters, so this GET goes to the builder's default host and parses
        // the account as a UserInfo.
        return NetParams.builder().path(accountInfoPath).get().responseType(UserInfo.class).build();
    }

    public static NetParams<DataTypes.UserDetailBundle> getUserDetail(long userId, long folderId) {
        // The host is read from ServiceConfig.getApiHost() each time this method runs, instead of
        // using the builder default that most requests here rely on.
        NetParams.Post.ParamsBuilder builder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiHost()).path(detailPath).post()
                .param("user_id", userId);
        // -1 means no folder
        if (folderId != -1L) {
            // Example: userId 7 with folderId -1 sends only user_id=7, while folderId 12 also adds
            // folder_id=12.
            builder.param("folder_id", folderId);
        }
        return builder.responseType(DataTypes.UserDetailBundle.class).build();
    }


    /**
     * expire_time is forwarded exactly as given, and the reply carries the created invite link.
     */
    public static NetParams<DataTypes.InviteLinkResponse> createInviteLink(long expire_time) {
        return NetParams.builder().path(invitePath).post()
                .param("expire_time", expire_time)
                .responseType(DataTypes.InviteLinkResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> cancelInvite() {
        // POST with no parameters; the reply is only a SimpleResponse.
        return NetParams.builder().path(disinvitePath).post()
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.RefreshTokenBundle> refreshAuthToken(String token) {
        // Built with the builder's default auth setting, not withoutAuth, and sends the given
        // token as refresh_token.
        return NetParams.builder().path(refreshAuthTokenPath).post()
                .param("refresh_token", token)
                .responseType(DataTypes.RefreshTokenBundle.class).build();
    }


    public static NetParams<DataTypes.ContactsItemBundle> getUsers(boolean exclude_inactive) {
        // Users only. The empty map adds no extra parameters, and the four trailing nulls keep
        // exclude_self, search_string, page_number and include_user_departments_info off the
        // request.
        return getContacts(new HashMap<String, Object>(), true, false, false, exclude_inactive, null, null, null, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> getDepartments(Map<String, Object> map, boolean exclude_inactive) {
        // Departments only, with the caller's map entries appended; a null map is also accepted
        // because getContacts skips it.
        return getContacts(map, false, true, false, exclude_inactive, null, null, null, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> getGroups(Map<String, Object> map, boolean exclude_inactive) {
        // Groups only, with the caller's map entries appended the same way as for departments.
        return getContacts(map, false, false, true, exclude_inactive, null, null, null, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> getUsersAndGroups(boolean exclude_inactive) {
        // Users and groups together; the null map means no extra parameters.
        return getContacts(null, true, false, true, exclude_inactive, null, null, null, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> getReviewContacts(long reviewId) {
        // Scopes the user list to one review through review_id and always drops inactive contacts.
        Map<String, Object> map = new HashMap<>();
        map.put("review_id", reviewId);
        return UserApi.getContacts(map, true, false, false, true, null, null, null, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> getItemContacts(String typedId) {
        // Scopes all three kinds (users, departments, groups) to one item through item_typed_id,
        // with inactive contacts excluded.
        Map<String, Object> map = new HashMap<>();
        map.put("item_typed_id", typedId);
        return getContacts(map, true, true, true, true, null, null, null, null);
    }


    public static NetParams<DataTypes.ContactsItemBundle> getContacts(Map<String, Object> map,
                                                                      boolean includeUser,
                                                                      boolean includeDepartment,
                                                                      boolean includeGroups,
                                                                      boolean exclude_inactive,
                                                                      Boolean exclude_self,
                                                                      String search_string,
                                                                      Integer page_number,
                                                                      Boolean include_user_departments_info) {

        // The four flags are always sent, even when false; the other filters are added only when
        // present, and map entries come last. Example: includeUser true, search "ann", page 2,
        // others false or null sends include_users=true, include_departments=false,
        // include_groups=false, exclude_inactive=false, search_string=ann, page_number=2.
        NetParams.Get.ParamsBuilder builder = NetParams.builder().path(contactsPath).get()
                .param("include_users", includeUser)
                .param("include_departments", includeDepartment)
                .param("include_groups", includeGroups)
                .param("exclude_inactive", exclude_inactive);

        if (exclude_self != null) {
            builder.param("exclude_self", exclude_self);
        }
        // isEmpty treats both null and "" as absent, so a blank search sends no search_string at
        // all.
        if (!TextUtils.isEmpty(search_string)) {
            builder.param("search_string", search_string);
        }
        if (page_number != null) {
            builder.param("page_number", page_number);
        }
        if (include_user_departments_info != null) {
            builder.param("include_user_departments_info", include_user_departments_info);
        }

        // Entries are added after the fixed parameters; whether a key that repeats one of them
        // replaces it or is sent twice depends on builder.param.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                builder.param(entry.getKey(), entry.getValue());
            }
        }

        return builder.responseType(DataTypes.ContactsItemBundle.class).build();
    }

    public static NetParams<DataTypes.ContactsItemBundle> searchDepartments(HashMap<String, Object> map,
                                                                            String search,
                                                                            boolean excludeInactive,
                                                                            int page) {
        // The int page autoboxes to a non-null Integer, so page_number is always sent, 0 included;
        // exclude_self is forced to true.
        return getContacts(map, false, true, false, excludeInactive, true, search, page, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> searchGroups(HashMap<String, Object> map,
                                                                       String search,
                                                                       boolean excludeInactive,
                                                                       int page) {
        // Same as searchDepartments but for groups only: exclude_self is forced to true and
        // page_number is always sent.
        return getContacts(map, false, false, true, excludeInactive, true, search, page, null);
    }

    public static NetParams<DataTypes.ContactsItemBundle> searchReviewContacts(String search,
                                                                               long reviewId,
                                                                               boolean include_users,
                                                                               boolean include_departments,
                                                                               boolean include_groups,
                                                                               int page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("review_id", reviewId);
        // Unlike the other search wrappers, this one also sets include_user_departments_info to
        // true.
        return getContacts(map, include_users, include_departments, include_groups, true, true, search, page, true);
    }

    public static NetParams<DataTypes.ContactsItemBundle> searchFileContacts(String search,
                                                                             long fileId,
                                                                             boolean include_users,
                                                                             boolean include_departments,
                                                                             boolean include_groups,
                                                                             int page) {
        HashMap<String, Object> map = new HashMap<>();
        // The typed id is "file_" plus the number; for example, fileId 42 gives "file_42".
        map.put("item_typed_id", "file_" + fileId);
        // Asking for users also pulls in departments and groups. Example: users true, departments
        // false, groups false sends all three as true. Users false, departments true, groups false
        // sends them unchanged.
        boolean include_departments_real = include_users || include_departments;
        boolean include_groups_real = include_users || include_groups;
        return getContacts(map, include_users, include_departments_real, include_groups_real, true, true, search, page, true);
    }


    public static NetParams<DataTypes.SimpleResponse> deleteUsers(long[] id) {
        // The whole id array goes out as a single "users" parameter; how it is encoded is up to
        // NetParams.
        return NetParams.builder().path(deletePath).post()
                .param("users", id)
                .responseType(DataTypes.SimpleResponse.class).build();
    }


    public static NetParams<DataTypes.RegisterDeviceBundle> registerDevice(String token, String currentAppVersion) {
        // token_register_required is always true; the token and app version are forwarded as
        // given.
        return NetParams.builder().path(deviceRegisterPath).post()
                .param("device_token", token)
                .param("current_app_version", currentAppVersion)
                .param("token_register_required", true)
                .responseType(DataTypes.RegisterDeviceBundle.class).build();
    }


    public static NetParams<DataTypes.SimpleResponse> editName(String name) {
        return NetParams.builder().path(editPath).post()
                .param("name", name)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * 修改语言设置
     */
    public static NetParams<DataTypes.SimpleResponse> setLanguage(String language, String deviceToken) {
        // language is always sent, while device_token is added only when it is non-null and
        // non-empty.
        NetParams.Post.ParamsBuilder params = NetParams.builder()
                .path(languageSettingPath).post()
                .param("language", language);

        if (!TextUtils.isEmpty(deviceToken))
            params.param("device_token", deviceToken);

        return params.responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * 检查用户是否有设置2步验证
     */
    public static NetParams<DataTypes.CheckTwoStepResponse> checkTwoStep() {
        // GET with no parameters; the answer is parsed as CheckTwoStepResponse.
        return NetParams.builder().path(checkTwoStepPath).get()
                .responseType(DataTypes.CheckTwoStepResponse.class).build();
    }

    /**
     * 验证用户个人信息
     */
    public static NetParams<DataTypes.UserIdentityResponse> verifyIdCardThreeFactor(String name, String number, String mobile) {
        // The arguments map to differently named fields (name to identity_name, number to
        // identity_number, mobile to phone), so keep this pairing if the signature is reordered.
        return NetParams.builder().path(verifyIdCardThreeFactorPath).post()
                .param("identity_number", number)
                .param("identity_name", name)
                .param("phone", mobile)
                .responseType(DataTypes.UserIdentityResponse.class).build();
    }

}
