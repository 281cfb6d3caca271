package com.cybezo.model.message;

/**
 * Message kinds as the server names them in a message's "type". all is the app's own filter for
 * "every kind" and is never sent as a type.
 */
public enum MessageType {
    all,
    review,
    behavior_review,
    share_link,
    comment,
    collab,
    follow,
    folder,
    process_collection,
    process_collection_notice
}
