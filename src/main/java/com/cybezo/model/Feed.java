/*
 * Holds one activity-feed entry: who acted (actors), the raw action string, the items acted on
 * (objects), the destinations (targets) and a time, plus a view-only expand flag.
 * FeedJsonDeserializer builds it from a JSON object. It picks a User subclass for each actor from
 * the actor's "type" key, and it reads each target twice, once for version data and once as a
 * BaseItem. Action turns the raw action string or a numeric code into an enum constant and falls
 * back to unkonow. A key missing from the JSON leaves its field null or zero, so every list getter
 * except getTargetBaseItems may return null.
 */
package com.cybezo.model;

import android.text.TextUtils;

import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Feed implements Serializable {

    private User collection_user;//谁收藏
    private List<User> actors;
    private String action;
    private List<BaseItem> objects;
    /**
     * Filled by parseTargets; each entry carries its BaseItem in the item field.
     */
    private List<FeedItem> targets;
    private long time;
    /**
     * Marked transient, so Java serialization drops it and a restored Feed reads false; the
     * deserializer never sets it, so every parsed Feed also starts at false.
     */
    private transient boolean fileItemExpand = false;

    /**
     * Flattens targets into their BaseItems in the same order, and returns a new empty list
     * instead of null when the JSON had no targets key.
     */
    public List<BaseItem> getTargetBaseItems() {
        List<BaseItem> items=new ArrayList<>();
        if(targets!=null){
            for (FeedItem feedItem : targets) {
                items.add(feedItem.item);
            }
        }
        return items;
    }

    /**
     * Null when the JSON had no actors key; otherwise it may be empty or shorter than the JSON
     * array, because actors with an unrecognised type are dropped.
     */
    public List<User> getActors() {
        return actors;
    }

    /**
     * The raw string as sent; pass it to Action.value2Action to get a constant.
     */
    public String getAction() {
        return action;
    }

    public List<BaseItem> getObjects() {
        return objects;
    }

    public List<FeedItem> getTargets() {
        return targets;
    }

    public long getTime() {
        return time;
    }

    public User getCollection_user() {
        return collection_user;
    }

    /**
     * Each constant pairs a numeric code with a string value. Both lookups scan values() in
     * declaration order, so codes and values must stay unique or the first declared match wins.
     */
    public enum Action {
        upload(0, "upload"), update(1, "update"), create(2, "create"), copy(3, "copy"), move(4, "move"), save(5, "save"),
        collab(6, "collab"),
        comment(7, "comment"), rename(8, "rename"),
        delete(9, "delete"), restore(10, "restore"),
        leave(11, "leave"),
        collection(12,"collection"),
        unkonow(13, "unkonow");

        public int code;
        public String value;

        Action(int code, String value) {
            this.code = code;
            this.value = value;
        }

        /**
         * Case-sensitive exact match: "move" gives move, while "Move", null or "" give unkonow.
         */
        public static Action value2Action(String value) {
            if (TextUtils.isEmpty(value)) return unkonow;
            for (Action v : Action.values()) {
                if (TextUtils.equals(v.value, value)) {
                    return v;
                }
            }
            return unkonow;
        }

        /**
         * A negative code returns unkonow at once. A code with no constant, such as 14, also falls
         * through to unkonow, and 13 matches unkonow itself.
         */
        public static Action code2Action(int code) {
            if (code < 0) return unkonow;
            for (Action v : Action.values()) {
                if (v.code == code) {
                    return v;
                }
            }
            return unkonow;
        }
    }

    /**
     * Gson deserializer that reads each known key only when it is present, so a missing key keeps
     * the Java default instead of failing the parse.
     */
    public static class FeedJsonDeserializer implements JsonDeserializer<Feed> {

        @Override
        public Feed deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Feed feed = new Feed();
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("actors")) {
                JsonArray actors = jsonObject.getAsJsonArray("actors");
                feed.actors = parseActors(context, actors);
            }
            if (jsonObject.has("action")) {
                feed.action = jsonObject.get("action").getAsString();
            }
            if (jsonObject.has("objects")) {
                JsonArray objects = jsonObject.getAsJsonArray("objects");
                feed.objects = parseObjects(context, objects);
            }
            if (jsonObject.has("targets")) {
                JsonArray targets = jsonObject.getAsJsonArray("targets");
                feed.targets = parseTargets(context, targets);
            }
            if (jsonObject.has("time")) {
                feed.time = jsonObject.get("time").getAsLong();
            }
            if (jsonObject.has("collection_user")) {
                // Delegates through the context, so any adapter registered for User applies.
                feed.collection_user = context.deserialize(jsonObject.getAsJsonObject("collection_user"), User.class);
            }
            return feed;
        }

        /**
         * Each element's "type" picks the class: "user" gives Contact, "department" gives
         * Department and "group" gives Group. Elements with any other type, or no type key, are
         * skipped. The result is empty rather than null for a null or empty array.
         */
        private List<User> parseActors(JsonDeserializationContext context, JsonArray actors) {
            List<User> actorList = new ArrayList<>();
            User user;
            String type;
            if (actors != null) {
                int size = actors.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JsonElement actorJsonElement = actors.get(i);
                        if (actorJsonElement != null) {
                            // Reset on each pass so that a user from the previous element is not
                            // added again when this element's type matches nothing.
                            user = null;
                            JsonObject actorJsonObject = actorJsonElement.getAsJsonObject();
                            if (actorJsonObject.has("type")) {
                                type = actorJsonObject.get("type").getAsString();
                            } else {
                                type = null;
                            }
                            if ("user".equals(type)) {
                                user = context.deserialize(actorJsonElement, Contact.class);
                            } else if ("department".equals(type)) {
                                user = context.deserialize(actorJsonElement, Department.class);
                            } else if ("group".equals(type)) {
                                user = context.deserialize(actorJsonElement, Group.class);
                            }
                            if (user != null) {
                                actorList.add(user);
                            }
                        }
                    }
                }
            }
            return actorList;
        }

        /**
         * Deserializes every element as a BaseItem through the context and drops null results,
         * keeping the array order.
         */
        private List<BaseItem> parseObjects(JsonDeserializationContext context, JsonArray objects) {
            List<BaseItem> itemList = new ArrayList<>();
            if (objects != null) {
                int size = objects.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JsonElement jsonElement = objects.get(i);
                        if (jsonElement != null) {
                            BaseItem item = context.deserialize(jsonElement, BaseItem.class);
                            if (item != null) {
                                itemList.add(item);
                            }
                        }
                    }
                }
            }
            return itemList;
        }

        /**
         * Each target element is read twice from the same JSON object. First it is read as a
         * FeedItem to pick up time, version ids and extension, then as a BaseItem, which is stored
         * in that FeedItem's item field.
         */
        private List<FeedItem> parseTargets(JsonDeserializationContext context, JsonArray targets) {
            List<FeedItem> itemList = new ArrayList<>();
            if (targets != null) {
                int size = targets.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JsonElement jsonElement = targets.get(i);
                        if (jsonElement != null) {
                            FeedItem item = context.deserialize(jsonElement, FeedItem.class);
                            if (item != null) {
                                // Overwrites whatever the first pass put in item, so the BaseItem
                                // always comes from the element's own top-level fields.
                                item.item = context.deserialize(jsonElement, BaseItem.class);
                                itemList.add(item);
                            }
                        }
                    }
                }
            }
            return itemList;
        }

    }

    /**
     * The version ids are boxed Long, so a value missing from the JSON stays null instead of
     * becoming 0.
     */
    public static class FeedItem implements Serializable {
        public long time;
        public Long old_version_id;
        public Long new_version_id;
        public String extension;
        public BaseItem item;
    }

    public boolean isFileItemExpand() {
        return fileItemExpand;
    }

    public void setFileItemExpand(boolean fileItemExpand) {
        this.fileItemExpand = fileItemExpand;
    }
}
