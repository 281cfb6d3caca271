package com.cybezo.net.scene;

import com.cybezo.net.Header;

import java.util.Set;

/**
 * The transport under NetEngine: sends a request and returns the response body as text. An error
 * answer of the server surfaces as a thrown exception, never as a returned body.
 */
public interface RequestConvert {

    /**
     * @param url the full URL, query string included
     */
    String requestGet(String url, Set<Header> headers) throws Exception;

    /**
     * @param bodyJson the JSON body, or an empty string when there is none
     * @param bodySet  form fields and file parts; null or empty when the body is JSON only
     */
    String requestPost(String url, String bodyJson, Set<NetParams.FormBody> bodySet, Set<Header> headers) throws Exception;
}
