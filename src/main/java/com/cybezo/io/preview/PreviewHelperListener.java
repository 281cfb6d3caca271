/*
 * Relays handler callbacks to the PreviewListener registered in PreviewHelper for the request's
 * file, taking the helper's lock for each lookup. Start, progress and representation events only
 * forward. Cancel, error and success also drop the request's handler and the file's listener, so
 * later events for that file find no listener. Listener methods run while the lock is held.
 */
package com.cybezo.io.preview;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.ext.log.Witness;
import com.cybezo.io.preview.exception.WrappedPreviewException;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.io.preview.handler.PreviewInternalListener;
import com.cybezo.model.preview.Representation;

class PreviewHelperListener implements PreviewInternalListener {
    /**
     * Reads the helper's package-private maps, lock and buildTaskKey directly.
     */
    final PreviewHelper outer;

    PreviewHelperListener(PreviewHelper helper) {
        outer = helper;
    }
    @Override
    public void onStart(LoadPreviewRequest request) {
        synchronized (outer.lock) {
            PreviewListener listener = outer.listeners.get(outer.buildTaskKey(request.getFileItem()));
            if (listener != null)
                listener.onStart();
        }
    }

    @Override
    public void onProgress(LoadPreviewRequest request, int percent, int total) {
        synchronized (outer.lock) {
            PreviewListener listener = outer.listeners.get(outer.buildTaskKey(request.getFileItem()));
            if (listener != null)
                listener.onProgress(percent, total);
        }
    }

    @Override
    public void onCancel(LoadPreviewRequest request) {
        synchronized (outer.lock) {
            // Removes by the request once an equal key is found, then breaks at once so the
            // iteration never continues over the changed key set.
            for (LoadPreviewRequest key : outer.handlers.keySet()) {
                if (key.equals(request)) {
                    outer.handlers.remove(request);
                    break;
                }
            }
            PreviewListener listener = outer.listeners.get(outer.buildTaskKey(request.getFileItem()));
            if (listener != null)
                listener.onCancel();
            // Removed only after the call, so the listener sees the cancel before it is dropped.
            outer.listeners.remove(outer.buildTaskKey(request.getFileItem()));
        }
    }

    @Override
    public void onError(final LoadPreviewRequest request, Exception error) {
        synchronized (outer.lock) {
            // Same cleanup as onCancel: drop the handler, notify, then drop the listener.
            for (LoadPreviewRequest key : outer.handlers.keySet()) {
                if (key.equals(request)) {
                    outer.handlers.remove(request);
                    break;
                }
            }
            PreviewListener listener = outer.listeners.get(outer.buildTaskKey(request.getFileItem()));
            if (listener != null)
                listener.onError(error);
            outer.listeners.remove(outer.buildTaskKey(request.getFileItem()));
        }
        // Logged after the synchronized block ends, so the lock is already released.
        Witness.logException(new WrappedPreviewException("preview failed", error));
    }

    @Override
    public void onSuccess(final LoadPreviewRequest request, PreviewParams previewParams) {
        synchronized (outer.lock) {
            for (LoadPreviewRequest key : outer.handlers.keySet()) {
                if (key.equals(request)) {
                    outer.handlers.remove(request);
                    break;
                }
            }
            PreviewListener listener = outer.listeners.get(outer.buildTaskKey(request.getFileItem()));
            if (listener != null)
                listener.onSuccess(previewParams);
            outer.listeners.remove(outer.buildTaskKey(request.getFileItem()));
        }
    }

    @Override
    public void onRepresentation(LoadPreviewRequest request, Representation representation) {
        synchronized (outer.lock) {
            PreviewListener listener = outer.listeners.get(outer.buildTaskKey(request.getFileItem()));
            if (listener != null)
                listener.onRepresentation(representation);
        }
    }
}
