package com.cybezo.net.scene;

/**
 * What NetEngine needs from the app: the server URL used when a request names no host, the JSON
 * parser and the HTTP transport.
 */
public abstract class Config {

    public abstract String getServerUrl();

    public abstract JSONConvert getJsonConvert();

    public abstract RequestConvert getRequestConvert();
}
