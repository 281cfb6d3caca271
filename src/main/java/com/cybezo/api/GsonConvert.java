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
    public <T> T fromJson(String json, Class<T> tClass) {
        return gson.fromJson(json, tClass);
    }

    @Override
    public <T> List<T> fromJsonList(String s, Class<T> tClass) {
        Type listType = new TypeToken<List<T>>() {
        }.getType();
        return gson.fromJson(s, listType);
    }
}
