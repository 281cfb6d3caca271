/*
 * Fetches the body by HTTP GET to the params URL, sending this target's headers.
 */
package com.cybezo.net.scene.target;

import com.cybezo.net.scene.NetEngine;

public class GetTarget extends Target {

    @Override
    public String getBody() throws Exception {
        return NetEngine.getHttpClient().requestGet(getParams().getUrl(), headers);
    }
}
