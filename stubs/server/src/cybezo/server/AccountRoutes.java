/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * AccountRoutes: server choice (enterprise_info), sign-in, sessions, account info, enterprise settings,
 * device registration and version check, captchas, invitations, avatars and the app constants.
 */
package cybezo.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import cybezo.server.CybezoServer.Raw;
import cybezo.server.CybezoServer.Req;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(CybezoServer s) {
        Store st = s.store();

        // Server choice: the enterprise is looked up by its domain, name or id; every URL is this server's.
        s.route(r -> {
            String target = r.need("target").trim();
            for (Store.Enterprise e : st.enterprises.values()) {
                if (target.equalsIgnoreCase(e.domain) || target.equalsIgnoreCase(e.name) || target.equals(String.valueOf(e.id))) {
                    String base = r.base();
                    return Js.o("enterprise_info", Js.o("host_url", base, "base_url", base, "api_host_url", base,
                            "mobile_loginurl", base, "pc_loginurl", base, "realtime_url", base, "product_id", e.productId,
                            "enterprise_name", e.name, "product_name_en", e.name, "product_name_zh_cn", e.name,
                            "product_name_zh_tw", e.name, "product_name_zh_hk", e.name, "logo", "", "is_original_login", e.originalLogin,
                            "is_open_wechat_share", false, "is_open_qq_share", false, "is_open_dingding_share", false,
                            "is_open_weixin_work_share", false));
                }
            }
            throw new ApiError(404, "host_not_suitable", "no enterprise uses the domain " + target);
        }, "enterprise_info");

        // Native sign-in. secure_zone is RSA-encrypted with the app's key, which the stand-in cannot read, so
        // it signs in the seeded user. A secure_zone that is plain (Base64) JSON {login, password} is checked.
        s.route(r -> {
            String zone = r.need("secure_zone");
            Store.User u = null;
            try {
                JsonObject cred = Js.GSON.fromJson(new String(Base64.getDecoder().decode(zone.trim()), StandardCharsets.UTF_8), JsonObject.class);
                if (cred != null && cred.has("login")) {
                    u = st.userByLogin(Js.str(cred, "login"));
                    if (u == null || !u.password.equals(Js.str(cred, "password"))) {
                        throw new ApiError(401, "invalid_login_info", "wrong account or password");
                    }
                }
            } catch (RuntimeException notPlain) {
                if (notPlain instanceof ApiError) throw notPlain;
            }
            if (u == null) {
                if (st.signInUserId() == 0) throw new ApiError(401, "invalid_login_info", "no account is seeded");
                u = st.user(st.signInUserId());
            }
            return login(st, u);
        }, "app_login");

        s.route(r -> {
            Long uid = st.openApiKeys.get(r.need("auth_key"));
            if (uid == null) throw new ApiError(401, "authentication_failed", "unknown auth_key");
            return login(st, st.user(uid));
        }, "auth/openapi_login");

        s.route(r -> {
            Store.Session old = st.refreshTokens.remove(r.need("refresh_token"));
            if (old == null) throw new ApiError(401, "authentication_failed", "unknown refresh token");
            st.sessions.remove(old.token);
            Store.User u = st.user(old.userId);
            Req.checkEnterprise(st, u);
            Store.Session n = st.signIn(u.id);
            return Js.o("auth_token", n.token, "refresh_token", n.refresh, "expires_at", n.expiresAt);
        }, "user/refresh_auth_token");

        s.route(r -> {
            String t = r.authToken();
            Store.Session old = t == null ? null : st.sessions.remove(t);
            if (old != null) st.refreshTokens.remove(old.refresh);
            return Js.o();
        }, "logout", "confirm_logout");

        // Web sign-in page: a form; on success the session goes to a cookie and to the redirect's query.
        s.route(r -> {
            if ("POST".equals(r.method)) {
                Store.User u = st.userByLogin(r.s("login") == null ? "" : r.s("login"));
                if (u != null && u.password.equals(r.s("password"))) {
                    Req.checkEnterprise(st, u);
                    Store.Session n = st.signIn(u.id);
                    Raw raw = Raw.html("<html><body>signed in</body></html>");
                    raw.status = 302;
                    raw.headers.put("Set-Cookie", "Auth-Token=" + n.token + "; Path=/");
                    raw.headers.put("Location", r.base() + "sso/api/mobile_login_done?auth_token=" + n.token
                            + "&refresh_token=" + n.refresh + "&expires_at=" + n.expiresAt);
                    return raw;
                }
            }
            String err = "POST".equals(r.method) ? "<p class=error>wrong account or password</p>" : "";
            return Raw.html("<html><head><meta name=viewport content='width=device-width'><title>Sign in</title></head><body>"
                    + err + "<form method=post><input name=login placeholder=account><input name=password type=password "
                    + "placeholder=password><button type=submit>Sign in</button></form></body></html>");
        }, "mobile_login");
        s.route(r -> Raw.html("<html><body>signed in</body></html>"), "mobile_login_done");

        s.route(r -> accountInfo(st, r.user()), "user/account_info");

        s.route(r -> {
            Store.User u = r.user();
            Store.Enterprise e = st.enterprise(u.enterpriseId);
            return Js.o("settings", Js.o("is_new_enterprise", Store.now() - e.created < 7L * 24 * 3600,
                    "is_review_enabled", e.reviewEnabled, "is_file_collection_enable", e.collectionEnabled),
                    "used_space", st.spaceUsed(u.id), "email", u.email, "phone", u.phone);
        }, "enterprise/get_settings");

        s.route(r -> {
            Store.User me = r.user();
            // a removed colleague still has a detail (is_deleted)
            Store.User u = st.users.get(r.l("user_id", me.id));
            if (u == null) throw ApiError.notFound("user");
            JsonObject o = st.userJson(u, true);
            Store.Enterprise e = st.enterprises.get(u.enterpriseId);
            o.addProperty("department_visible", true);
            if (e != null) o.add("root_department", st.departmentJson(st.department(e.rootDepartmentId), 0, me));
            o.addProperty("delete_allowed", st.isAdmin(me) && me.id != u.id);
            o.addProperty("is_deleted", u.deleted);
            o.addProperty("is_frequently_used_user", st.starredUsers.getOrDefault(me.id, java.util.Set.of()).contains(u.id));
            return Js.o("user", o);
        }, "user/detail");

        s.route(r -> {
            r.user().name = Store.checkName(r.need("name"));
            return Js.o();
        }, "user/edit");

        s.route(r -> {
            Store.User u = r.user();
            u.language = r.need("language");
            if (r.s("device_token") != null) u.deviceToken = r.s("device_token");
            return Js.o();
        }, "user/language_setting");

        s.route(r -> {
            Store.User u = r.user();
            if (r.s("device_token") != null) u.deviceToken = r.s("device_token");
            return update(st, r, r.s("current_app_version"), -1);
        }, "user/device_register");
        s.route(r -> update(st, r, r.s("version_name"), r.l("version_code", -1)), "device/version_check");

        s.route(r -> {
            if (st.latestApp == null) throw ApiError.notFound("app package");
            return Raw.file(st.blob(Js.str(st.latestApp, "blob")), "application/vnd.android.package-archive");
        }, APK);

        s.route(r -> Js.o("is_open", false, "is_forced", false, "need_verify", false), "user/check_two_step");

        s.route(r -> {
            Store.User u = r.user();
            String phone = r.need("phone");
            if (!phone.equals(u.phone) && st.captchas.get(phone) != null) throw ApiError.invalid("verify the phone first");
            u.identityName = r.need("identity_name");
            u.identityNumber = r.need("identity_number");
            u.phone = phone;
            return Js.o("real_name_identity_status", "success_to_verify");
        }, "user/verify_id_card_three_factor");

        // SMS captchas: the code is kept (Store.captchaFor) and printed, as the stand-in sends no SMS.
        s.route(r -> {
            String phone = r.need("phone");
            String code = String.format("%06d", (int) (Math.random() * 1_000_000));
            st.captchas.put(phone, code);
            System.out.println("captcha for " + phone + ": " + code);
            return Js.o();
        }, "captcha/captcha_send");
        s.route(r -> {
            String want = st.captchas.get(r.need("phone"));
            if (want == null || !want.equals(r.s("sms_captcha_code"))) throw new ApiError(400, "pic_captcha_code_incorrect", "wrong code");
            st.captchas.remove(r.s("phone"));
            return Js.o();
        }, "captcha/captcha_check");
        s.route(r -> Js.o("need_captcha", st.captchas.containsKey("pic:" + r.s("data")), "status", "ok"), "captcha/get_pic_captcha_status");
        s.route(r -> {
            String code = Integer.toString((int) (Math.random() * 9000) + 1000);
            st.captchas.put("pic:" + r.s("data"), code);
            return Raw.bytes(Preview.textImage(code), "image/png");
        }, "captcha/get_pic_captcha");

        s.route(r -> {
            Store.User u = r.user();
            Store.Enterprise e = st.enterprise(u.enterpriseId);
            e.inviteToken = st.token(8);
            long exp = r.l("expire_time", 0);
            e.inviteExpiresAt = exp <= 0 ? 0 : exp > 1_000_000_000L ? exp : Store.now() + exp;
            return Js.o("invite_link", r.base() + "invite?token=" + e.inviteToken, "expire_time", e.inviteExpiresAt);
        }, "user/invite");
        s.route(r -> {
            st.enterprise(r.user().enterpriseId).inviteToken = null;
            return Js.o();
        }, "user/disinvite");
        s.route(r -> {
            Store.Enterprise e = st.enterprise(r.user().enterpriseId);
            boolean live = e.inviteToken != null && (e.inviteExpiresAt == 0 || e.inviteExpiresAt > Store.now());
            if (!live) throw new ApiError(404, "invite_link_not_exist", "the enterprise has no invitation link");
            return Js.o("invite_link", r.base() + "invite?token=" + e.inviteToken, "expire_time", e.inviteExpiresAt);
        }, "enterprise/get_invite_link");

        s.route(r -> {
            Store.User me = r.user();
            if (!st.isAdmin(me)) throw ApiError.denied("delete users");
            List<Store.User> gone = new ArrayList<>();
            for (long id : r.ids("users")) {
                Store.User u = st.user(id);
                if (u.enterpriseId != me.enterpriseId) throw ApiError.denied("delete " + u.name);
                if (st.isAdmin(u)) throw new ApiError(403, "cannot_delete_admin", "an admin cannot be deleted");
                for (Store.Department d : st.departments.values()) {
                    if (d.directorId == u.id) throw new ApiError(403, "cannot_delete_department_director", u.name + " directs " + d.name);
                }
                gone.add(u);
            }
            for (Store.User u : gone) {
                u.deleted = true;
                st.sessions.values().removeIf(x -> x.userId == u.id);
            }
            return Js.o();
        }, "user/delete");

        s.route(r -> {
            Store.User u = r.user();
            CybezoServer.Part pic = r.files.get("profile_pic");
            if (pic == null && !r.files.isEmpty()) pic = r.files.values().iterator().next();
            if (pic == null || pic.data.length == 0) throw ApiError.invalid("profile_pic is required");
            u.profilePicKey = st.saveBlob(pic.data);
            return Js.o("profile_pic_key", u.profilePicKey);
        }, "user/pic_upload");
        s.route(r -> {
            r.user();
            String key = r.s("profile_pic_key");
            if (key == null && r.tail != null) key = st.user(Js.parseLong(r.tail, -1)).profilePicKey;
            if (key == null || !key.matches("t[0-9a-f]+") || !java.nio.file.Files.exists(st.blob(key))) throw ApiError.notFound("picture");
            return Raw.file(st.blob(key), "image/png");
        }, "user/pic_download");

        // Preview kinds the app may use beyond an item's own category, keyed by kind (a plain map, no success key):
        // Office documents in WPS's viewer, on when the user's enterprise has WPS preview.
        s.route(r -> {
            JsonObject o = new JsonObject();
            o.add("wps", Js.o("support_extensions", Preview.OFFICE, "is_enable", st.enterprise(r.user().enterpriseId).wpsPreviewEnabled));
            return SocialRoutes.plain(o);
        }, "file/init_mobile_app_constants");
    }

    /** Where the app's download page and QR code point for the newest package. */
    static final String APK = "app/android/cloudapp_v2/cloudapp_v2-android-latest.apk";

    static JsonObject login(Store st, Store.User u) {
        Req.checkEnterprise(st, u);
        Store.Session n = st.signIn(u.id);
        return Js.o("auth_token", n.token, "refresh_token", n.refresh, "expires_at", n.expiresAt, "user_id", u.id);
    }

    /** Whether the offered app version is newer than the one the device runs. */
    private static JsonObject update(Store st, Req r, String versionName, long versionCode) {
        r.user();
        JsonObject latest = st.latestApp;
        boolean newer = latest != null && (versionCode >= 0 ? Js.lng(latest, "version_code", 0) > versionCode
                : versionName != null && !versionName.equals(Js.str(latest, "version_name")));
        return Js.o("update", newer ? "Yes" : "No", "is_available", true, "new_version", latest == null ? "" : Js.str(latest, "version_name"),
                "apk_url", newer ? r.base() + APK : "", "new_md5", newer ? Js.str(latest, "md5") : "");
    }

    /** UserInfo: the user, its enterprise (EnterpriseInfo) and the account's counters. */
    static JsonObject accountInfo(Store st, Store.User u) {
        Store.Enterprise e = st.enterprise(u.enterpriseId);
        JsonObject o = st.userJson(u, true);
        boolean hasDept = false;
        for (Store.Department d : st.departmentsOf(u.id)) if (d.id != e.rootDepartmentId) hasDept = true;
        o.add("enterprise", Js.o("id", e.id, "name", e.name, "expires_at", e.expiresAt, "language_type", "zh-CN",
                "is_review_enabled", e.reviewEnabled, "is_file_collection_enable", e.collectionEnabled,
                "is_behavior_review_enabled", e.behaviorReviewEnabled, "is_qiyu_share_client", e.qiyuShareClient, "department_visible", true,
                "root_department", st.departmentJson(st.department(e.rootDepartmentId), 0, u),
                "is_colleague_hidden_in_app", false, "is_contact_mark_enable", true, "is_pwd_lock_enable", true,
                "is_print_enable", true, "is_doc_scan_enable", true, "is_audio_enabled", true, "is_video_enabled", true,
                "is_yiqixie_enabled", false, "is_online_collab_edit_enable", e.collabEditEnabled, "is_private_storage_enabled", false,
                "is_hybrid_storage_plan", false, "is_sso_enterprise", false, "is_account_synchronize_enabled", false,
                "is_new_device_verification_enabled", false, "space_department_status", 1, "is_new_collab_view_enabled", true,
                "is_open_share_enable", true, "default_expiring_interval_days", 7, "open_share_default_due_time", 7L * 24 * 3600,
                "open_share_max_due_time", 30L * 24 * 3600, "open_share_max_file_count", 1000,
                "is_open_share_default_download_disabled", false, "is_open_share_force_download_disabled", false,
                "is_open_share_force_watermark_protected", false, "is_collab_hide_full_path", false, "is_open_draw", false,
                "is_sensitive_info_detect_enabled", false, "plan_id", 1, "plan_functional_type", "professional"));
        o.add("env_config", Js.o("env", "public", "config", Js.o("is_sensitive_info_detect_enabled", false,
                "is_dlp_enabled", e.behaviorReviewEnabled, "is_wps_edit_enabled", false, "is_wps_preview_enabled", e.wpsPreviewEnabled,
                "is_unzip_enabled", true, "is_changxie_edit_enabled", e.collabEditEnabled, "is_feed_enabled", true, "is_yiqixie_enabled", false)));
        o.addProperty("unread_message_count", st.unreadCount(u.id));
        o.addProperty("can_invite", st.isAdmin(u));
        o.addProperty("is_email_verified", u.email != null);
        o.addProperty("is_phone_verified", u.phone != null);
        o.addProperty("colleague_count", (int) st.users.values().stream().filter(x -> x.enterpriseId == u.enterpriseId && !x.deleted).count() - 1);
        o.addProperty("is_personal_space_closed", false);
        o.addProperty("has_department", hasDept);
        o.addProperty("display_personal_files_before_departments", true);
        o.addProperty("real_name_identity_display_type", u.identityNumber == null ? "not_need" : "verified");
        if (st.isAdmin(u)) o.addProperty("enterprise_admin_user_real_name_identity_status", u.identityNumber == null ? "not_verified" : "success_to_verify");
        return o;
    }
}
