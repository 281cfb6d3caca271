/*
 * Wraps a deserialized BaseItem together with a version number. The nested Gson deserializer reads
 * the same JSON object twice: once as a whole BaseItem through the context, then to pull the
 * integer "version" key out of it with the JSON helper.
 */
package com.cybezo.model.process.approval;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.json.JSON;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ApprovalItem implements Serializable {
    public int version;
    public BaseItem item;

    public static class ApprovalItemJsonDeserializer implements JsonDeserializer<ApprovalItem> {
        @Override
        public ApprovalItem deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            ApprovalItem approvalItem = new ApprovalItem();
            approvalItem.item = context.deserialize(json, BaseItem.class);
            approvalItem.version = JSON.getInt(json.getAsJsonObject(), "version");
            return approvalItem;
        }
    }
}
