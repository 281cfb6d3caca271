/*
 * Callbacks for a larger-image fetch: start, percent progress, bytes loaded, success with size and
 * time, error, and result path.
 */
package com.cybezo.file.preview.imagegrid;

import com.cybezo.model.item.FileItem;

public interface GetLargerImageTaskListener {
    public void onStart();

    void onProgress(int percent);

    void onBytesLoaded(long bytes);

    void onSuccess(FileItem imagePreviewItem, long bytes, long costTime);

    void onError(Exception e);

    void onResult(String path);
}
