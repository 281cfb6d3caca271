/*
 * Public holder pairing a result value with an exception.
 */
package com.cybezo.net.scene.response;

public class NetResponse<T> {

    public T data;
    public Exception error;

}
