package com.cybezo.net.scene;

/**
 * Base of the classes that describe server calls. They only build NetParams; NetEngine sends them.
 */
public abstract class NetApi {
}
