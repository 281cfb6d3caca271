package com.cybezo.net.scene;

import java.util.List;

/**
 * Turns a response body into the result type of a request.
 */
public interface JSONConvert {

    <T> T parseObject(String text, Class<T> clazz);

    <T> List<T> parseArray(String text, Class<T> clazz);
}
