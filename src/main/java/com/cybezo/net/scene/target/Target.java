/*
 * Base for request targets: it holds the headers and params that a NetRequest reads when it runs,
 * while subclasses decide how getBody fetches the response.
 */
package com.cybezo.net.scene.target;

import android.support.annotation.CallSuper;

import com.cybezo.net.Header;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.scene.request.NetRequest;

import java.util.HashSet;
import java.util.Set;

public abstract class Target {
    protected Set<Header> headers = new HashSet<>();
    private NetParams params;

    @CallSuper
    public Target addHeader(String name, String value) {
        headers.add(new Header(name, value));
        return this;
    }

    @CallSuper
    public <T> NetRequest<T> request(NetParams<T> params) {
        // Each call replaces the params. Earlier NetRequests from this target read them through
        // the target, so they see the new params too.
        this.params = params;
        return new NetRequest<>(this);
    }

    public Class<?> getResultType() {
        return params.getResultType();
    }

    public NetParams getParams() {
        return params;
    }

    public abstract String getBody() throws Exception;
}
