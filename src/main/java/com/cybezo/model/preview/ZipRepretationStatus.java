package com.cybezo.model.preview;

/**
 * Values of ZipFileListResponse.status, the state of the server unpacking an archive for its
 * file list.
 */
public enum ZipRepretationStatus {
    not_started,
    started,
    extract_completed,
    extract_failed
}
