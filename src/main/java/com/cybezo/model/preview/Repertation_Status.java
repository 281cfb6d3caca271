package com.cybezo.model.preview;

/**
 * Values of Representation.status, the state of a preview being generated on the server.
 */
public enum Repertation_Status {
    not_generated,
    generating,
    generated,
    generating_failed,
    file_not_in_final_storage
}
