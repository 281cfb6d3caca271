/*
 * List variant of NetRequest: parsing goes through JSONConvert.parseArray with the target's result
 * type as the element type, with the same converter fallback, so every fetch path inherited from
 * the base class yields a List.
 */
package com.cybezo.net.scene.request;

import android.support.annotation.NonNull;

import com.cybezo.net.scene.JSONConvert;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.target.Target;

import java.util.List;

public class NetRequestArray<T> extends NetRequest {

    public NetRequestArray(@NonNull Target target) {
        super(target);
    }

    @Override
    protected Object parseResponse(String response) {
        return parseList(response);
    }

    protected List<T> parseList(String response) {
        JSONConvert convert = converter == null ? NetEngine.getJsonConvert() : converter;
        return (List<T>) convert.parseArray(response, target.getResultType());
    }
}
