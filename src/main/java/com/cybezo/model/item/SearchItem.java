/*
 * Wraps one search hit: the matched item plus highlight data, hit counts and the last action on
 * it. SearchItemJsonDeserializer reads the same JSON object both as a BaseItem through the Gson
 * context and for its extra fields. It also filters the highlighted tags and pulls the action type
 * and the highlighted actor name out of a nested action_status object. The remaining members are
 * plain accessors over the parsed values.
 */
package com.cybezo.model.item;

import android.text.TextUtils;

import com.cybezo.model.Tag;
import com.cybezo.model.json.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.ListIterator;

public class SearchItem implements Serializable {
    /**
     * Whatever the Gson context builds for BaseItem from the whole hit object.
     */
    private BaseItem item;
    private String content;
    private String highlighted_name;
    private int hit_num;
    private String hit_word;
    private String action_user;
    private String action_type;

    public static class SearchItemJsonDeserializer implements JsonDeserializer<SearchItem> {
        @Override
        public SearchItem deserialize(JsonElement json, Type classOfT, JsonDeserializationContext context) throws JsonParseException {
            SearchItem searchItem = new SearchItem();
            BaseItem baseItem = context.deserialize(json, BaseItem.class);
            searchItem.setItem(baseItem);
            // The hit fields sit beside the item's own fields in the same object, so they are read
            // directly rather than from a nested object.
            JsonObject jsonObject = json.getAsJsonObject();
            searchItem.content = JSON.getString(jsonObject, "content");
            searchItem.highlighted_name = JSON.getString(jsonObject, "highlighted_name");
            searchItem.hit_num = JSON.getInt(jsonObject, "hit_num");
            searchItem.hit_word = JSON.getString(jsonObject, "hit_word");
            searchItem.highlighted_description = JSON.getString(jsonObject, "highlighted_description");
            // When getJsonArray yields null, highlighted_tags stays null.
            JsonArray tags = JSON.getJsonArray(jsonObject, "highlighted_tags");
            if (tags != null) {
                searchItem.highlighted_tags = context.deserialize(tags, new TypeToken<List<Tag>>() {
                }.getType());
                if (searchItem.highlighted_tags != null) {
                    // Keeps only non-null tags whose highlighted flag is set; for example, [A
                    // highlighted, null, B not highlighted] becomes [A]. Removal goes through the
                    // iterator so the scan can edit the list in place.
                    ListIterator<Tag> iterator = searchItem.highlighted_tags.listIterator();
                    while (iterator.hasNext()) {
                        Tag next = iterator.next();
                        if (next == null) {
                            iterator.remove();
                            continue;
                        }

                        if (!next.highlighted) {
                            iterator.remove();
                        }
                    }
                }
            }

            // action_type is read whenever action_status is present; action_user is set only from
            // a non-empty highlighted_name and otherwise stays null.
            JsonObject action_status = JSON.getJsonObject(jsonObject, "action_status");
            if (action_status != null) {
                searchItem.action_type = JSON.getString(action_status, "action_type");
                JsonObject action_by = JSON.getJsonObject(action_status, "action_by");
                if (action_by != null) {
                    String action_user = JSON.getString(action_by, "highlighted_name");
                    if (!TextUtils.isEmpty(action_user)) {
                        searchItem.action_user = action_user;
                    }

                }
            }
            return searchItem;
        }

    }

    public void setItem(BaseItem item) {
        this.item = item;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHighlighted_name(String highlighted_name) {
        this.highlighted_name = highlighted_name;
    }

    public void setHit_num(int hit_num) {
        this.hit_num = hit_num;
    }

    public void setHit_word(String hit_word) {
        this.hit_word = hit_word;
    }

    public void setAction_user(String action_user) {
        this.action_user = action_user;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public BaseItem getItem() {
        return item;
    }

    public String getContent() {
        return content;
    }

    public String getHighlighted_name() {
        return highlighted_name;
    }

    public int getHit_num() {
        return hit_num;
    }

    public String getHit_word() {
        return hit_word;
    }

    public String getAction_user() {
        return action_user;
    }

    public String getAction_type() {
        return action_type;
    }


    /**
     * Filled by the deserializer: highlighted_description comes straight from JSON, and
     * highlighted_tags is set after filtering.
     */
    public String highlighted_description;
    public List<Tag> highlighted_tags;

}
