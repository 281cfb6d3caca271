/*
 * Uploads one file in a multipart form body through BaseHttpCall.execute. The body is wrapped in
 * UploadRequestBody, which passes progress and cancellation back to this call. Subclasses override
 * the empty onProgress and onError hooks to observe the upload. cancel() can stop the upload
 * through the shared requestBody.
 */
package com.cybezo.io;

import android.text.TextUtils;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.Header;
import com.cybezo.net.base.BaseHttpCall;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class UploadCall extends BaseHttpCall {
    private UploadRequestBody requestBody;
    private boolean cancelled;


    /**
     * Returns the response body, or null when any exception is thrown while building or executing
     * the request.
     */
    public ResponseBody upload(String url, String path, String fileName, String key) {

        try {
            File file = new File(path);
            // An empty or null fileName falls back to the name derived from path.
            String requestFileName = TextUtils.isEmpty(fileName) ? SystemHelper.getFileName(path) : fileName;
            MultipartBody multipartBody = new MultipartBody.Builder().addFormDataPart(key, requestFileName, RequestBody.create(CybezoOkHttpClient.OCTET_STREAM_TYPE,
                    file)).setType(MultipartBody.FORM).build();

            requestBody = new UploadRequestBody(multipartBody, new UploadRequestBody.UploadStateListener() {
                @Override
                public void onProgress(long current, long total, boolean completed) {
                    UploadCall.this.onProgress(current, total);
                }

                @Override
                public void onCancelled() {
                    // A cancel detected inside the body feeds back into cancel(), which marks this
                    // call and drops the body.
                    UploadCall.this.cancel();
                }
            });

            return execute(url, requestBody, new Header[0]);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are not rethrown; they go to onError, and the method then returns null.
            onError(e);
        }
        return null;
    }

    public boolean isCancelled() {
        // Checks both flags, because the body can be cancelled without this call's cancel()
        // running.
        return cancelled || (requestBody != null && requestBody.isCancelled());
    }

    public void cancel() {
        cancelled = true;
        if (requestBody != null) {
            requestBody.cancel();
            // Once cleared, isCancelled depends only on the cancelled field.
            requestBody = null;
        }
    }

    protected void onProgress(long current, long total) {

    }

    protected void onError(Exception e) {

    }

}
