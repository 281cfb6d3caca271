package com.cybezo.model.user;

import java.io.Serializable;

/**
 * The environment the enterprise runs in ("public" for the SaaS service, "profession" for a
 * dedicated deployment) and the features that environment offers.
 */
public class EnvConfig implements Serializable {
    private static final long serialVersionUID = 5106330981736924385L;
    private String env;
    private EnvConfigDetail config;

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public EnvConfigDetail getConfig() {
        return config;
    }

    public void setConfig(EnvConfigDetail config) {
        this.config = config;
    }
}
