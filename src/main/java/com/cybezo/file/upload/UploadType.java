package com.cybezo.file.upload;

/**
 * Where an upload was started and so which picker and which upload path it takes.
 */
public enum UploadType {
    /**
     * Pictures from the gallery, several at once, into a folder.
     */
    image,
    /**
     * Pictures from the gallery, started from the home page.
     */
    home_image,
    /**
     * One picture (a photo) from the gallery.
     */
    photo,
    /**
     * Any files from the phone's storage.
     */
    allfiles,
    /**
     * Pictures handed in for a file collection.
     */
    collection_image,
    /**
     * Files handed in for a file collection.
     */
    collection_upload,
    /**
     * One file shared into the app by another app.
     */
    external_single,
    /**
     * Several files shared into the app by another app.
     */
    external_multiple
}
