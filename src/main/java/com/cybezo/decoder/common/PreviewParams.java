/*
 * Holds what a preview page needs to show one item: content and thumbnail URIs, title, file name
 * and path, request headers, free-form extras and a serializable payload. Instances come only from
 * Builder or from a Parcel. The builder writes straight into one private instance, and the
 * Parcelable methods copy a subset of the fields so the object can travel in a Bundle, as the
 * fragment's saved state does.
 */
package com.cybezo.decoder.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PreviewParams implements Parcelable {

    private Uri uri;
    private Uri thumbnailUri;
    private String title;
    private Map<String, String> headers = new HashMap<>();
    private Map<String, Object> extras = new HashMap();
    private String fileName;
    private String filePath;
    private Serializable data;

    private PreviewParams() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field. Headers and extras are not read, so an instance
     * rebuilt here has empty maps.
     */
    protected PreviewParams(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        title = in.readString();
        thumbnailUri = in.readParcelable(Uri.class.getClassLoader());
        fileName = in.readString();
        filePath = in.readString();
        data = in.readSerializable();
    }

    public boolean isUriRemote(){
        return uri.getScheme().equals("http") || uri.getScheme().equals("https");
    }

    public boolean isThumbnailRemote(){
        return thumbnailUri.getScheme().equals("http") || thumbnailUri.getScheme().equals("https");
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public  Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Unchecked cast whose type comes from the caller's target, so a mismatch surfaces as
     * ClassCastException where the result is assigned.
     */
    public <T> T getData() {
        return (T) data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getLocalPath() {
        return !isUriRemote() ?  uri.getPath() : null;
    }

    public static final Creator<PreviewParams> CREATOR = new Creator<PreviewParams>() {
        @Override
        public PreviewParams createFromParcel(Parcel in) {
            return new PreviewParams(in);
        }

        @Override
        public PreviewParams[] newArray(int size) {
            return new PreviewParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(title);
        dest.writeParcelable(thumbnailUri, flags);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeSerializable(data);
    }

    /**
     * Every setter writes into the same instance that build() returns, so calling build() twice
     * yields one shared object, and setter calls made afterwards change an object that was already
     * built.
     */
    public static class Builder {

        private PreviewParams params = new PreviewParams();

        public Builder setUri(Uri uri) {
            params.uri = uri;
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setThumbnailUri(Uri uri) {
            params.thumbnailUri = uri;
            return this;
        }

        public Builder putHeader(String key, String value) {
            if(params.headers == null){
                params.headers = new HashMap<>();
            }
            params.headers.put(key, value);
            return this;
        }

        public Builder putHeaders(Map<String, String> headers) {
            if(params.headers == null){
                params.headers = new HashMap<>();
            }
            params.headers.putAll(headers);
            return this;
        }

        public Builder putExtra(String key, Object value) {
            params.extras.put(key, value);
            return this;
        }

        public Builder putExtras(Map<String, Object> extras) {
            params.extras.putAll(extras);
            return this;
        }

        public Builder setFileName(String fileName) {
            params.fileName = fileName;
            return this;
        }

        public Builder setFilePath(String filePath) {
            params.filePath = filePath;
            return this;
        }

        public Builder setData(Serializable data) {
            params.data = data;
            return this;
        }

        public PreviewParams build() {
            return params;
        }
    }
}
