/*
 * Builds single-sign-on logout requests and picture-captcha requests for external-collaborator
 * invitations. The two logout calls use `ServiceConfig.getDebugHost()` with `rawPath()` and paths
 * without a leading slash. The captcha calls use the API URL, and `getPicCaptcha` returns a URL
 * string rather than a request object.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class SsoApi extends NetApi {
    private static final String logoutPath = "sso/api/logout";
    public static final String confirmLogoutPath = "sso/api/confirm_logout";
    public static final String picCaptchaStatusPath = "/captcha/get_pic_captcha_status";
    public static final String picCaptchaPath = "/captcha/get_pic_captcha";

    /**
     * POST with no parameters; the response is read as a `SimpleResponse`.
     */
    public static NetParams<DataTypes.SimpleResponse> logout() {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getDebugHost())
                .rawPath()
                .path(logoutPath)
                .post()
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    public static NetParams<DataTypes.SimpleResponse> confirmLogout() {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getDebugHost())
                .rawPath()
                .path(confirmLogoutPath)
                .post()
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * The share id is sent as `data` along with the fixed captcha type; `getPicCaptcha` sends the
     * same pair.
     */
    public static NetParams<DataTypes.CaptchaStatusResponse> getCaptchaStatus(long shareId) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(picCaptchaStatusPath).get()
                .param("captcha_type", "invite_external_collab_captcha")
                .param("data", shareId)
                .responseType(DataTypes.CaptchaStatusResponse.class)
                .build();
    }

    /**
     * Builds the same GET as `getCaptchaStatus` on the image path but returns only its URL, with
     * the share id in the query. The request is not sent here; the response type is set only so
     * `build()` can be called.
     */
    public static String getPicCaptcha(long shareId) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(picCaptchaPath).get()
                .param("captcha_type", "invite_external_collab_captcha")
                .param("data", shareId)
                .responseType(DataTypes.SimpleResponse.class)
                .build()
                .getUrl();
    }
}
