package com.cybezo.api;

import com.cybezo.net.scene.JSONConvert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Wraps a Gson supplied by the caller, so that instance's settings and type adapters apply to
 * every conversion made through this class.
 */
public class GsonConvert implements JSONConvert {
    private Gson gson;

    public GsonConvert(Gson gson) {
        this.gson = gson;
    }

    @Override
    public <T> T parseObject(String json, Class<T> tClass) {
        return gson.fromJson(json, tClass);
    }

    @Override
    public <T> List<T> parseArray(String s, Class<T> tClass) {
        // The element class is passed at run time; a TypeToken<List<T>> literal would lose it to
        // erasure and yield maps instead of T.
        Type listType = TypeToken.getParameterized(List.class, tClass).getType();
        return gson.fromJson(s, listType);
    }
}
