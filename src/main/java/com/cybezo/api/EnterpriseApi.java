/*
 * Builds enterprise requests. Three GETs with no params and no base URL fetch the invite link, the
 * external enterprises and the settings. A separate unauthenticated GET looks up hybrid
 * configuration for a domain against a fixed host.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.HybridConfigResp;
import com.cybezo.net.scene.NetParams;

public class EnterpriseApi {
    public static final String enterpriseInfoPath = "/enterprise_info";
    public static final String inviteLinkPath = "/enterprise/get_invite_link";
    public static final String externalEnterprisesPath = "/enterprise/get_external_enterprises";
    public static final String settingsPath = "/enterprise/get_settings";

    public static NetParams<DataTypes.InviteLinkResponse> getInviteLink() {
        return NetParams.builder()
                .path(inviteLinkPath).get()
                .responseType(DataTypes.InviteLinkResponse.class)
                .build();
    }

    public static NetParams<DataTypes.CollabEnterpriseBundle> getExternalEnterprises() {
        return NetParams.builder().path(externalEnterprisesPath).get()
                .responseType(DataTypes.CollabEnterpriseBundle.class)
                .build();
    }

    public static NetParams<DataTypes.EnterpriseSettingsBundle> getEnterpriseSettings() {
        return NetParams.builder().path(settingsPath).get()
                .responseType(DataTypes.EnterpriseSettingsBundle.class)
                .build();
    }

    /**
     * Uses a fixed base URL literal instead of ServiceConfig and skips auth with withoutAuth().
     * The domain is sent as the target query param on enterpriseInfoPath, which only this method
     * uses.
     */
    public static NetParams<HybridConfigResp> getHybridConfig(String domain) {
        return NetParams.builder()
                .baseUrl("https://v2.service.example/sso/api/").withoutAuth()
                .path(enterpriseInfoPath).get()
                .param("target", domain)
                .responseType(HybridConfigResp.class)
                .build();
    }
}
