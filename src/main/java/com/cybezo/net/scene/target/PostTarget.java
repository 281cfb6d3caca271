/*
 * Posts one JSON object to the params URL, built by merging the params' form data and JSON data,
 * along with the params' post options and this target's headers.
 */
package com.cybezo.net.scene.target;

import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetParams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class PostTarget extends Target {
    /**
     * One Gson instance, shared by every PostTarget, serializes the body.
     */
    private static final Gson gson = new Gson();

    @Override
    public String getBody() throws Exception {
        NetParams params = getParams();
        Map<String, Object> formData = params.getFormData();
        JsonObject formObject = null;
        if (formData != null) {
            JsonElement json = gson.toJsonTree(formData);
            if (json != null) {
                formObject = json.getAsJsonObject();
            }
        }
        // Falls back to an empty object when there is no form data, so jsonData can still be
        // merged in.
        if (formObject == null) {
            formObject = new JsonObject();
        }
        Object jsonData = params.getJsonData();
        if (jsonData != null) {
            JsonElement jsonTree = gson.toJsonTree(jsonData);
            // jsonData is merged only when it serializes to a JSON object; otherwise it is
            // ignored.
            if (jsonTree.isJsonObject()) {
                JsonObject object = jsonTree.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    // JsonObject.add replaces an existing member, so jsonData wins on shared keys:
                    // form {a:1,b:2} plus json {b:3,c:4} posts {a:1,b:3,c:4}.
                    formObject.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // With no members, the body is the empty string rather than serialized JSON.
        String formBody = formObject.size() > 0 ? gson.toJson(formObject) : "";
        return NetEngine.getHttpClient().requestPost(params.getUrl(), formBody, params.getPostOptions(), headers);
    }
}
