package com.cybezo.io.preview;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.model.preview.Representation;

/**
 * What PreviewHelper tells the caller of startPreview about the preview of one file. After
 * onSuccess, onError or onCancel the listener is dropped and hears nothing more.
 */
public interface PreviewListener {
    void onStart();

    /**
     * current and total as the handler counts them (bytes downloaded, or a percent of 100).
     */
    void onProgress(int current, int total);

    /**
     * The server's representation of the file is known; the preview itself may still be loading.
     */
    void onRepresentation(Representation representation);

    void onSuccess(PreviewParams previewParams);

    void onError(Exception error);

    void onCancel();
}
