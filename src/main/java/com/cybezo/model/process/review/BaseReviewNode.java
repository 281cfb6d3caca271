/*
 * Abstract base for review nodes that share a definition id, a sort position and a type code. Its
 * Gson deserializer chooses the concrete class by inspecting the JSON object: input with an "id"
 * key becomes ReviewNodeInfo, and anything else becomes ReviewNodeDefinition. Input that is not a
 * JSON object makes getAsJsonObject throw before that choice is made.
 */
package com.cybezo.model.process.review;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

public abstract class BaseReviewNode implements Serializable {

    public long definition_id;
    public int definition_sort;
    public int type;

    public static class BaseReviewNodeJsonDeserializer implements JsonDeserializer<BaseReviewNode> {
        @Override
        public BaseReviewNode deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // Nodes carrying an "id" are concrete instances, otherwise definitions
            if (jsonObject.has("id")) {
                return context.deserialize(json, ReviewNodeInfo.class);
            } else {
                return context.deserialize(json, ReviewNodeDefinition.class);
            }
        }
    }
}
