/*
 * Supplies the network layer configuration: the server URL read from ServiceConfig on each call, a
 * JSON converter that delegates to JSON.parseObject and parseArray, and a request converter that
 * performs GET and POST through NetUtils. Both converters are created once per NetConfig, and the
 * same instances are returned on every call. The POST path merges a JSON string and a set of form
 * values into one OkHttp request body.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.json.JSON;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.Header;
import com.cybezo.net.NetUtils;
import com.cybezo.net.scene.Config;
import com.cybezo.net.scene.JSONConvert;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.scene.RequestConvert;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.File;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NetConfig extends Config {

    private final JSONConvert jsonConvert = new DefaultJsonConvert();
    private final RequestConvert requestConvert = new NetRequestConvert();

    @Override
    public String getServerUrl() {
        return ServiceConfig.getBaseApiUrl();
    }

    @Override
    public JSONConvert getJsonConvert() {
        return jsonConvert;
    }

    @Override
    public RequestConvert getRequestConvert() {
        return requestConvert;
    }

    public static class NetRequestConvert implements RequestConvert {

        @Override
        public String requestGet(String url, Set<Header> headers) throws Exception {
            return NetUtils.executeGet(url, headers);
        }

        @Override
        public String requestPost(String url, String bodyJson, Set<NetParams.FormBody> bodySet, Set<Header> headers) throws
                Exception {
            // Body choice: a JSON string alone becomes a JSON body. Form values alone become a
            // URL-encoded form, or multipart if any value is a File. Both together become
            // multipart with the JSON as an unnamed first part. Neither gives an empty JSON-typed
            // body.
            RequestBody jsonBody = null;
            if (!TextUtils.isEmpty(bodyJson)) {
                jsonBody = RequestBody.create(CybezoOkHttpClient.JSON_TYPE, bodyJson);
            }
            RequestBody formBody = null;
            if (bodySet != null && !bodySet.isEmpty()) {
                // multipart is needed when a JSON body is present or any form value is a file
                boolean hasFile = false;
                if (jsonBody == null) {
                    for (NetParams.FormBody formBody1 : bodySet) {
                        if (formBody1.value instanceof File) {
                            hasFile = true;
                            break;
                        }
                    }
                } else {
                    hasFile = true;
                }
                if (hasFile) {
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    if (jsonBody != null) {
                        builder.addPart(jsonBody);
                    }
                    for (NetParams.FormBody formBody1 : bodySet) {
                        if (formBody1.value instanceof File) {
                            File file = (File) formBody1.value;
                            // Files are streamed with the octet-stream type under their own file
                            // name; other values become text parts through String.valueOf, so a
                            // null value is sent as "null".
                            builder.addFormDataPart(formBody1.name, file.getName(), RequestBody.create(CybezoOkHttpClient.OCTET_STREAM_TYPE, file));
                        } else {
                            builder.addFormDataPart(formBody1.name, String.valueOf(formBody1.value));
                        }
                    }
                    builder.setType(MultipartBody.FORM);
                    formBody = builder.build();
                } else {
                    FormBody.Builder builder = new FormBody.Builder();
                    for (NetParams.FormBody formBody1 : bodySet) {
                        // This branch runs only when no value is a File, so stringifying every
                        // value loses nothing.
                        builder.add(formBody1.name, String.valueOf(formBody1.value));
                    }
                    formBody = builder.build();
                }
            }
            // When form data exists, it already carries any JSON part, so it takes precedence over
            // jsonBody.
            RequestBody body = formBody != null ? formBody : jsonBody;
            if (body == null) {
                // An empty body is still created so that executePost always receives a non-null
                // body.
                body = RequestBody.create(CybezoOkHttpClient.JSON_TYPE, "");
            }
            return NetUtils.executePost(url, body, headers);
        }
    }

    public class DefaultJsonConvert implements JSONConvert {

        @Override
        public <T> T parseObject(String text, Class<T> clazz) {
            return JSON.parseObject(text, clazz);
        }

        @Override
        public <T> List<T> parseArray(String text, Class<T> clazz) {
            return JSON.parseArray(text, clazz);
        }
    }
}
