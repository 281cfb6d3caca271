package com.cybezo.file.upload.external.processor;

import com.cybezo.model.space.SpaceLocation;

/**
 * The page uploading files handed over from another app (ExternalUploadProsenter).
 */
public interface IExternalUploadView {
    /**
     * The files are queued for upload to folder.
     */
    void onLocationSuccess(SpaceLocation folder);

    /**
     * spaceLocation (null when uploading a new version) turned out unusable; nothing was queued.
     */
    void onLocationError(SpaceLocation spaceLocation, Exception exception);

    /**
     * Whether the page still wants to hear the outcome.
     */
    boolean isPageAlive();
}
