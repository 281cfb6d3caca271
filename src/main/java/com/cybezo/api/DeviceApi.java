/*
 * Builds the app version check as a POST. It sends the version name and code, the channel and the
 * old MD5 under old_md5, and it is the only builder in these APIs that calls apiVersion(1).
 */
package com.cybezo.api;

import com.cybezo.model.UpdateResponse;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class DeviceApi {
    public static final String versionCheckPath = "/device/version_check";

    public static NetParams<UpdateResponse> checkVersion(int versionCode, String versionName, String md5_old, String channel) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).apiVersion(1).path(versionCheckPath).post()
                .param("version_name", versionName)
                .param("version_code", versionCode)
                .param("channel", channel)
                .param("old_md5", md5_old)
                .responseType(UpdateResponse.class)
                .build();
    }
}
