package com.cybezo.base.baseutils.imagecache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cybezo.model.ConstValues;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Repertation_Status;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the images that live on the company server for the image loader. They are addressed by
 * uris of its own, so each cached copy is keyed by what identifies the picture:
 * <ul>
 * <li>cybezo-thumb://file/{fileId}?kind={category}&amp;key={file_version_key}[&amp;review={reviewId}]:
 * the file's thumbnail representation, asked for with GET {api}/file/representation_info/{fileId}
 * and, once generated, downloaded from its download_url. A new version has a new key and so a new
 * cache entry.</li>
 * <li>cybezo-avatar://user/{userId}?key={profile_pic_key}: GET {api}/v1/user/pic_download with
 * user_id and profile_pic_key, answered with the picture's bytes.</li>
 * </ul>
 * Requests go through the app's OkHttp client, which adds the global and share-link headers, with
 * the session's Auth-Token. Other uris (file, content, assets, http) are served as usual.
 */
class ServerImageDownloader extends BaseImageDownloader {
    private static final String SCHEME_THUMBNAIL = "cybezo-thumb";
    private static final String SCHEME_AVATAR = "cybezo-avatar";
    /**
     * A thumbnail still being generated is asked for again once a second, this many times at most.
     */
    private static final int MAX_STATUS_CHECKS = 5;
    private static final long STATUS_CHECK_INTERVAL_MS = 1000;

    ServerImageDownloader(Context context) {
        super(context);
    }

    static String thumbnailUri(String fileVersionKey, long fileId, long reviewId, PreviewType.Category category) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME_THUMBNAIL).authority("file")
                .appendPath(String.valueOf(fileId))
                .appendQueryParameter("kind", category.name())
                .appendQueryParameter("key", fileVersionKey == null ? "" : fileVersionKey);
        if (reviewId >= 0) {
            builder.appendQueryParameter("review", String.valueOf(reviewId));
        }
        return builder.build().toString();
    }

    static String avatarUri(String picKey, long userId) {
        return new Uri.Builder().scheme(SCHEME_AVATAR).authority("user")
                .appendPath(String.valueOf(userId))
                .appendQueryParameter("key", picKey)
                .build().toString();
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        Uri uri = Uri.parse(imageUri);
        if (SCHEME_THUMBNAIL.equals(uri.getScheme())) {
            return getThumbnailStream(uri);
        }
        if (SCHEME_AVATAR.equals(uri.getScheme())) {
            HttpUrl url = HttpUrl.get(ServiceConfig.getVersionedApiUrl(1)).newBuilder()
                    .addPathSegments(ConstValues.GETPICS.substring(1))
                    .addQueryParameter("user_id", uri.getLastPathSegment())
                    .addQueryParameter("profile_pic_key", uri.getQueryParameter("key"))
                    .build();
            return open(url).byteStream();
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }

    private InputStream getThumbnailStream(Uri uri) throws IOException {
        HttpUrl.Builder infoUrl = HttpUrl.get(ServiceConfig.getApiUrl()).newBuilder()
                .addPathSegments("file/representation_info")
                .addPathSegment(uri.getLastPathSegment())
                .addQueryParameter("kind", uri.getQueryParameter("kind"))
                .addQueryParameter("is_first", "true");
        String reviewId = uri.getQueryParameter("review");
        if (!TextUtils.isEmpty(reviewId)) {
            infoUrl.addQueryParameter("from_review_id", reviewId);
        }
        for (int check = 1; ; check++) {
            JsonObject representation = readJson(open(infoUrl.build()));
            String status = getString(representation, "status");
            if (Repertation_Status.generated.name().equals(status)) {
                String downloadUrl = getString(representation, "download_url");
                HttpUrl url = TextUtils.isEmpty(downloadUrl) ? null : HttpUrl.parse(downloadUrl);
                if (url == null) {
                    throw new IOException("Thumbnail without a download url: " + uri);
                }
                return open(url).byteStream();
            }
            if (Repertation_Status.generating_failed.name().equals(status)
                    || Repertation_Status.file_not_in_final_storage.name().equals(status)
                    || check >= MAX_STATUS_CHECKS) {
                throw new IOException("No thumbnail for " + uri + ", status " + status);
            }
            try {
                Thread.sleep(STATUS_CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for " + uri);
            }
        }
    }

    /**
     * The body of a successful GET; any other status closes the response and throws.
     */
    private ResponseBody open(HttpUrl url) throws IOException {
        Request.Builder request = new Request.Builder().url(url).get();
        String token = NetworkManager.getAuthToken();
        if (token != null) {
            request.header("Auth-Token", token);
        }
        Response response = CybezoOkHttpClient.getClient().newCall(request.build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return body;
    }

    private static JsonObject readJson(ResponseBody body) throws IOException {
        try {
            JsonElement element = JsonParser.parseString(body.string());
            if (!element.isJsonObject()) {
                throw new IOException("Unexpected representation answer");
            }
            return element.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Unreadable representation answer", e);
        } finally {
            body.close();
        }
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
