/*
 * Builds auth requests: a GET login that sends API, auth and client keys without an auth header,
 * and two captcha POSTs that send and then check an SMS code for a phone number.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

/**
 * @FileName AuthApi.java
 */

public class AuthApi extends NetApi {

    private static final String openApiLoginPath = "/auth/openapi_login";
    private static final String captchaSendPath = "/captcha/captcha_send";
    private static final String captchaCheckPath = "/captcha/captcha_check";

    public static NetParams<DataTypes.LoginResponse> loginOpenApi(String api_key, String auth_key, String client_id) {
        // Uses ServiceConfig.getDebugHost() and withoutAuth(), unlike the captcha calls, which use
        // getApiUrl(). The three keys go as GET query params.
        return NetParams.builder()
                .baseUrl(ServiceConfig.getDebugHost()).withoutAuth()
                .path(openApiLoginPath).get()
                .param("api_key", api_key)
                .param("auth_key", auth_key)
                .param("client_id", client_id)
                .responseType(DataTypes.LoginResponse.class)
                .build();
    }

    public static NetParams<DataTypes.SimpleResponse> sendCaptcha(String phoneNumber) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(captchaSendPath).post()
                .param("phone", phoneNumber)
                .param("message_type", "txt")
                .param("sms_captcha_type", "verify_id_card_captcha")
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * Sends the same phone key and sms_captcha_type value as sendCaptcha, plus the entered code as
     * sms_captcha_code. Only sendCaptcha sets message_type.
     */
    public static NetParams<DataTypes.SimpleResponse> checkCaptcha(String phoneNumber, String captcha) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(captchaCheckPath).post()
                .param("phone", phoneNumber)
                .param("sms_captcha_type", "verify_id_card_captcha")
                .param("sms_captcha_code", captcha)
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }
}
