/*
 * Callbacks through which a handler reports one request's lifecycle: start, progress, preview
 * parameters or a representation, then an error or a cancel. Every call carries the originating
 * request.
 */
package com.cybezo.io.preview.handler;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.model.preview.Representation;

public interface PreviewInternalListener {
    void onStart(LoadPreviewRequest request);

    void onProgress(LoadPreviewRequest request,int currentLength,int totalLength);

    void onSuccess(LoadPreviewRequest request, PreviewParams previewParams);

    void onRepresentation(LoadPreviewRequest request, Representation representation);

    void onError(LoadPreviewRequest request, Exception error);

    void onCancel(LoadPreviewRequest request);
}
