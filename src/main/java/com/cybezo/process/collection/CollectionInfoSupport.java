package com.cybezo.process.collection;

import android.content.Intent;

import com.cybezo.model.message.Message;
import com.cybezo.model.process.CollectionProcess;

/**
 * Reads which collection a collection page is about from its intent: the "collection" extra, or
 * the collection a message ("message") is about.
 */
final class CollectionInfoSupport {

    private CollectionInfoSupport() {
    }

    /**
     * The collection's process id, or -1 when the intent names none.
     */
    static long processId(Intent intent) {
        CollectionProcess process = (CollectionProcess) intent.getSerializableExtra("collection");
        if (process != null && process.id > 0) {
            return process.id;
        }
        Message message = (Message) intent.getSerializableExtra("message");
        if (message != null) {
            if (message.getAdditional_info() != null && message.getAdditional_info().process != null) {
                return message.getAdditional_info().process.id;
            }
            if (message.getMost_recent_message() instanceof Message.CollectionBundle) {
                return ((Message.CollectionBundle) message.getMost_recent_message()).process_id;
            }
        }
        return -1;
    }
}
