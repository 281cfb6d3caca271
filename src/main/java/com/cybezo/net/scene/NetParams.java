package com.cybezo.net.scene;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes one server call: its URL, method, parameters and the class its JSON answer is parsed
 * into. Built with {@link #builder()}; NetEngine sends it.
 * <p>
 * The URL is {@code {base}/v{apiVersion}/{path segments}}. The base is the builder's baseUrl, or
 * the server URL of NetEngine's Config when none is set; apiVersion is 1 unless set, and rawPath()
 * leaves the version segment out. A GET carries its params in the query string. A POST sends its
 * params (and the object given to body()) as one JSON object, and its parts as form fields, which
 * become a multipart body when one of them is a File.
 */
public class NetParams<T> {
    private static final Gson gson = new Gson();

    private final String url;
    private final boolean post;
    private final boolean withoutAuth;
    private final Map<String, Object> formData;
    private final Object jsonData;
    private final Set<FormBody> postOptions;
    private final Class<T> resultType;

    private NetParams(BaseParamsBuilder<T> builder) {
        Builder urlBuilder = builder.urlBuilder;
        NetUrl netUrl = new NetUrl(urlBuilder.baseUrl != null ? urlBuilder.baseUrl : NetEngine.getServerUrl());
        if (!urlBuilder.rawPath) {
            netUrl.appendPath("v" + urlBuilder.apiVersion);
        }
        for (String segment : urlBuilder.segments) {
            netUrl.appendPath(segment);
        }
        this.post = builder.isPost();
        this.withoutAuth = urlBuilder.withoutAuth;
        this.resultType = builder.resultType;
        if (post) {
            this.url = netUrl.build();
            this.formData = Collections.unmodifiableMap(new LinkedHashMap<>(builder.params));
            this.jsonData = builder.body;
            this.postOptions = Collections.unmodifiableSet(new LinkedHashSet<>(builder.parts));
        } else {
            this.url = appendQuery(netUrl.build(), builder.params);
            this.formData = null;
            this.jsonData = null;
            this.postOptions = null;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The full URL; for a GET it includes the query string.
     */
    public String getUrl() {
        return url;
    }

    public boolean isPost() {
        return post;
    }

    /**
     * True when the request must go out without the Auth-Token header (sign-in calls).
     */
    public boolean isWithoutAuth() {
        return withoutAuth;
    }

    /**
     * The params of a POST, sent as members of the JSON body; null for a GET.
     */
    public Map<String, Object> getFormData() {
        return formData;
    }

    /**
     * The object given to body(); its members are merged into the JSON body of a POST.
     */
    public Object getJsonData() {
        return jsonData;
    }

    /**
     * The form fields and file parts of a POST, in the order they were added; null for a GET.
     */
    public Set<FormBody> getPostOptions() {
        return postOptions;
    }

    public Class<T> getResultType() {
        return resultType;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(post ? "POST " : "GET ").append(url);
        if (post) {
            if (!formData.isEmpty()) {
                builder.append("\nparams: ").append(gson.toJson(formData));
            }
            if (jsonData != null) {
                builder.append("\nbody: ").append(gson.toJson(jsonData));
            }
            if (!postOptions.isEmpty()) {
                builder.append("\nparts: ").append(postOptions);
            }
        }
        return builder.toString();
    }

    /**
     * Null values are left out. Arrays and collections are sent comma-joined, maps and other
     * objects that are not numbers, booleans or text as JSON.
     */
    private static String appendQuery(String url, Map<String, Object> params) {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        boolean first = !url.contains("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String value = queryValue(entry.getValue());
            if (value == null) {
                continue;
            }
            builder.append(first ? '?' : '&').append(encode(entry.getKey())).append('=').append(encode(value));
            first = false;
        }
        return builder.toString();
    }

    private static String queryValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        List<String> values = new ArrayList<>();
        if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                values.add(String.valueOf(Array.get(value, i)));
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                values.add(String.valueOf(item));
            }
        } else {
            return gson.toJson(value);
        }
        return TextUtils.join(",", values);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One form field of a POST. A File value is sent as a file part.
     */
    public static class FormBody {
        public final String name;
        public final Object value;

        public FormBody(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }

    /**
     * Collects the URL of a request; get() or post() then moves on to its parameters.
     */
    public static class Builder {
        private String baseUrl;
        private final List<String> segments = new ArrayList<>();
        private int apiVersion = 1;
        private boolean rawPath;
        private boolean withoutAuth;

        Builder() {
        }

        /**
         * The URL the path is appended to, e.g. ServiceConfig.getApiUrl().
         */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Appends to the path; each call adds its segments after the earlier ones.
         */
        public Builder path(String path) {
            segments.add(path);
            return this;
        }

        /**
         * Appends an id as the next path segment, e.g. path("/file/info").path(42) gives
         * ".../file/info/42".
         */
        public Builder path(long id) {
            segments.add(String.valueOf(id));
            return this;
        }

        public Builder apiVersion(int apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        /**
         * Leaves the "v{apiVersion}" segment out of the URL.
         */
        public Builder rawPath() {
            this.rawPath = true;
            return this;
        }

        /**
         * Sends the request without the Auth-Token header.
         */
        public Builder withoutAuth() {
            this.withoutAuth = true;
            return this;
        }

        public Get.ParamsBuilder<Object> get() {
            return new Get.ParamsBuilder<>(this);
        }

        public Post.ParamsBuilder<Object> post() {
            return new Post.ParamsBuilder<>(this);
        }
    }

    /**
     * What Get.ParamsBuilder and Post.ParamsBuilder share.
     */
    public abstract static class BaseParamsBuilder<T> {
        final Builder urlBuilder;
        final Map<String, Object> params = new LinkedHashMap<>();
        final List<FormBody> parts = new ArrayList<>();
        Object body;
        Class<T> resultType;

        BaseParamsBuilder(Builder urlBuilder) {
            this.urlBuilder = urlBuilder;
        }

        abstract boolean isPost();

        /**
         * A later value under the same name replaces the earlier one.
         */
        void putParam(String name, Object value) {
            params.put(name, value);
        }

        /**
         * Sets the class the answer is parsed into; the builder's type follows it.
         */
        @SuppressWarnings("unchecked")
        <R> BaseParamsBuilder<R> setResultType(Class<R> resultType) {
            BaseParamsBuilder<R> builder = (BaseParamsBuilder<R>) this;
            builder.resultType = resultType;
            return builder;
        }

        public NetParams<T> build() {
            return new NetParams<>(this);
        }
    }

    /**
     * Parameters of a GET: they go into the query string.
     */
    public static final class Get {
        private Get() {
        }

        public static final class ParamsBuilder<T> extends BaseParamsBuilder<T> {

            ParamsBuilder(Builder urlBuilder) {
                super(urlBuilder);
            }

            @Override
            boolean isPost() {
                return false;
            }

            public ParamsBuilder<T> param(String name, Object value) {
                putParam(name, value);
                return this;
            }

            public <R> ParamsBuilder<R> responseType(Class<R> resultType) {
                return (ParamsBuilder<R>) setResultType(resultType);
            }
        }
    }

    /**
     * Parameters of a POST: params and body() form its JSON body, parts its form fields.
     */
    public static final class Post {
        private Post() {
        }

        public static final class ParamsBuilder<T> extends BaseParamsBuilder<T> {

            ParamsBuilder(Builder urlBuilder) {
                super(urlBuilder);
            }

            @Override
            boolean isPost() {
                return true;
            }

            public ParamsBuilder<T> param(String name, Object value) {
                putParam(name, value);
                return this;
            }

            /**
             * Adds a form field; a File value makes the body multipart with this file as a part.
             */
            public ParamsBuilder<T> part(String name, Object value) {
                parts.add(new FormBody(name, value));
                return this;
            }

            /**
             * An object whose JSON members are sent beside the params in the JSON body.
             */
            public ParamsBuilder<T> body(Object body) {
                this.body = body;
                return this;
            }

            public <R> ParamsBuilder<R> responseType(Class<R> resultType) {
                return (ParamsBuilder<R>) setResultType(resultType);
            }
        }
    }
}
