package com.cybezo.net.base;

import android.text.TextUtils;

import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.Header;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends requests through the shared CybezoOkHttpClient and turns the server's error answers into
 * NetworkException.
 * <p>
 * An answer outside 2xx is an error. Its JSON body names the error code under "error_code" (or
 * "code" when that is text, or the "type" of the first entry of "errors"), its text under
 * "message" (or the first error's "message") and an optional explanation under "content". A code
 * that NetExcep does not list, or a body without one, gives a type from the HTTP status: 401
 * authentication_failed, 403 action_permission_denied, 404 resource_not_found, anything else
 * unknown. The exception's code is a numeric "code" of the body when there is one, else the HTTP
 * status. A host that cannot be resolved gives exception_know_host; other I/O failures are thrown
 * as they are.
 */
public class BaseHttpCall {

    private static final String AUTH_TOKEN_HEADER = "Auth-Token";

    protected BaseHttpCall() {
    }

    /**
     * The auth token of the current session, null when signed out.
     */
    public static String getAuthToken() {
        return NetworkManager.getAuthToken();
    }

    /**
     * GET; returns the body of a successful answer, which the caller must close.
     */
    public static ResponseBody getBody(String url, Header... headers) throws IOException, NetworkException {
        Response response;
        try {
            response = CybezoOkHttpClient.get3(url, null, headers);
        } catch (UnknownHostException e) {
            throw unreachable(e);
        }
        return checkResponse(response).body();
    }

    /**
     * POST; returns the body of a successful answer, which the caller must close.
     */
    public static ResponseBody postBody(String url, RequestBody body, Header... headers) throws IOException, NetworkException {
        Response response;
        try {
            response = CybezoOkHttpClient.post2(url, body, null, headers);
        } catch (UnknownHostException e) {
            throw unreachable(e);
        }
        return checkResponse(response).body();
    }

    /**
     * GET for a download from the app's server: the open response is returned so its body can be
     * streamed; the caller closes it. Timeouts above 0 (milliseconds) replace the client's for this
     * call, 0 keeps them. The session's Auth-Token is added unless a header of that name is given.
     */
    public static Response execute(String url, long connectTimeoutMs, long readTimeoutMs, Header... headers) throws IOException, NetworkException {
        OkHttpClient client = CybezoOkHttpClient.getClient();
        if (connectTimeoutMs > 0 || readTimeoutMs > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connectTimeoutMs > 0) {
                builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
            }
            if (readTimeoutMs > 0) {
                builder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        Request.Builder request = new Request.Builder().url(url).get();
        addHeaders(request, withSessionToken(headers));
        try {
            return checkResponse(client.newCall(request.build()).execute());
        } catch (UnknownHostException e) {
            throw unreachable(e);
        }
    }

    /**
     * POST of a prepared body (an upload) to the app's server; returns the body of a successful
     * answer, which the caller must close. The session's Auth-Token is added unless a header of
     * that name is given.
     */
    public static ResponseBody execute(String url, RequestBody body, Header... headers) throws IOException, NetworkException {
        return postBody(url, body, withSessionToken(headers));
    }

    private static Header[] withSessionToken(Header[] headers) {
        List<Header> list = new ArrayList<>();
        boolean hasToken = false;
        if (headers != null) {
            for (Header header : headers) {
                if (header == null) continue;
                list.add(header);
                hasToken |= AUTH_TOKEN_HEADER.equalsIgnoreCase(header.getName());
            }
        }
        String token = getAuthToken();
        if (!hasToken && !TextUtils.isEmpty(token)) {
            list.add(new Header(AUTH_TOKEN_HEADER, token));
        }
        return list.toArray(new Header[0]);
    }

    private static void addHeaders(Request.Builder builder, Header[] headers) {
        for (Header header : headers) {
            if (header != null && header.isValid()) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
    }

    private static NetworkException unreachable(UnknownHostException e) {
        return new NetworkException(NetworkException.NetExcep.exception_know_host, 0, e.getMessage(), null, e);
    }

    /**
     * Returns a successful response as it is; reads, closes and throws an error answer.
     */
    private static Response checkResponse(Response response) throws NetworkException {
        if (response.isSuccessful()) {
            return response;
        }
        String text = null;
        ResponseBody body = response.body();
        if (body != null) {
            try {
                text = body.string();
            } catch (IOException ignored) {
                // the status alone still describes the error
            } finally {
                body.close();
            }
        }
        throw parseError(response.code(), text);
    }

    /**
     * The error answer of the given HTTP status and body (JSON, or null) as a NetworkException.
     */
    public static NetworkException parseError(int status, String text) {
        String code = null;
        int numericCode = status;
        String message = null;
        String content = null;
        JsonObject json = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                JsonElement element = JsonParser.parseString(text);
                if (element.isJsonObject()) {
                    json = element.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // not JSON: the status decides the type
            }
        }
        if (json != null) {
            code = string(json, "error_code");
            JsonElement codeElement = json.get("code");
            if (codeElement != null && codeElement.isJsonPrimitive() && codeElement.getAsJsonPrimitive().isNumber()) {
                numericCode = codeElement.getAsInt();
            } else if (code == null) {
                code = string(json, "code");
            }
            message = string(json, "message");
            content = string(json, "content");
            JsonElement errors = json.get("errors");
            if (errors != null && errors.isJsonArray()) {
                JsonArray array = errors.getAsJsonArray();
                if (array.size() > 0 && array.get(0).isJsonObject()) {
                    JsonObject first = array.get(0).getAsJsonObject();
                    if (code == null) code = string(first, "type");
                    if (message == null) message = string(first, "message");
                }
            }
        }
        NetworkException.NetExcep type = NetworkException.NetExcep.fromCode(code);
        if (type == NetworkException.NetExcep.unknown) {
            type = typeOfStatus(status);
        }
        return new NetworkException(type, numericCode, message, content, null);
    }

    private static NetworkException.NetExcep typeOfStatus(int status) {
        switch (status) {
            case 401:
                return NetworkException.NetExcep.authentication_failed;
            case 403:
                return NetworkException.NetExcep.action_permission_denied;
            case 404:
                return NetworkException.NetExcep.resource_not_found;
            default:
                return NetworkException.NetExcep.unknown;
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        String value = element.getAsString();
        return TextUtils.isEmpty(value) ? null : value;
    }
}
