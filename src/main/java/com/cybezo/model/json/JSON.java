/*
 * Builds one shared, lazily created Gson and routes every parse and serialize call through it, so
 * every caller gets the same exclusion rule and type adapters. defaultGsonBuilder holds the
 * configuration, gson() creates the instance from it on first use, and the parse and toJSONString
 * methods only delegate. Each get helper goes through the private get, which treats a missing
 * member and a JSON null the same way. The SpaceType factory wraps Gson's reflective reading so
 * that a space type arriving under its API value is stored under its enum name.
 */
package com.cybezo.model.json;

import com.cybezo.model.Feed;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.approval.ApprovalItem;
import com.cybezo.model.process.review.BaseReviewNode;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The app's JSON entry point, on top of Gson. The shared instance knows the model types that need
 * their own reading (items chosen by their "type", messages, feeds, review nodes, space types
 * named by their API value) and skips fields marked with JSONIgnore. The get helpers read one member of a JsonObject and give the
 * type's default when it is absent or null.
 */
public final class JSON {
    /**
     * Volatile is what makes the double-checked creation in gson() work: without it, another
     * thread could see a non-null reference to a Gson that is not fully built.
     */
    private static volatile Gson gson;

    private JSON() {
    }

    /**
     * A builder holding the app's settings and type adapters, for callers that add their own
     * adapters on top.
     */
    public static GsonBuilder defaultGsonBuilder() {
        // Returns a new builder on each call, so callers that add adapters never change the shared
        // instance. registerTypeAdapter binds to the exact declared type, so a field declared as
        // BaseItem goes through BaseItemJsonAdapter, but a field declared as FileItem does not.
        return new GsonBuilder()
                .setExclusionStrategies(new IgnoreStrategy())
                .registerTypeAdapterFactory(new SpaceTypeAdapterFactory())
                .registerTypeAdapter(BaseItem.class, new BaseItem.BaseItemJsonAdapter())
                .registerTypeAdapter(SearchItem.class, new SearchItem.SearchItemJsonDeserializer())
                .registerTypeAdapter(RecentItem.class, new RecentItem.RecentItemJsonDeserializer())
                .registerTypeAdapter(ApprovalItem.class, new ApprovalItem.ApprovalItemJsonDeserializer())
                .registerTypeAdapter(Message.class, new Message.ItemJsonDeserializer())
                .registerTypeAdapter(Feed.class, new Feed.FeedJsonDeserializer())
                .registerTypeAdapter(BaseReviewNode.class, new BaseReviewNode.BaseReviewNodeJsonDeserializer());
    }

    public static Gson gson() {
        if (gson == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building an instance.
            synchronized (JSON.class) {
                if (gson == null) {
                    gson = defaultGsonBuilder().create();
                }
            }
        }
        return gson;
    }

    public static String toJSONString(Object object) {
        return gson().toJson(object);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return gson().fromJson(text, clazz);
    }

    public static <T> T parseObject(String text, Type type) {
        return gson().fromJson(text, type);
    }

    /**
     * A primitive element class (long.class) reads as its wrapper.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        // A type argument cannot be primitive. parseArray("[1,2]", long.class) therefore asks Gson
        // for List<Long> and returns a list of Long values.
        Type type = TypeToken.getParameterized(List.class, wrap(clazz)).getType();
        return (List<T>) gson().fromJson(text, type);
    }

    public static String getString(JsonObject object, String key) {
        JsonElement element = get(object, key);
        // A number is returned as its text, so "type": 5 gives "5". An object or an array gives
        // null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    public static int getInt(JsonObject object, String key) {
        JsonElement element = get(object, key);
        // A string member that is not a number, such as "abc", makes getAsInt throw
        // NumberFormatException rather than return 0.
        return element != null && element.isJsonPrimitive() ? element.getAsInt() : 0;
    }

    public static long getLong(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonPrimitive() ? element.getAsLong() : 0L;
    }

    public static boolean getBoolean(JsonObject object, String key) {
        JsonElement element = get(object, key);
        // A string primitive is true only when it reads as "true", ignoring case. A number is
        // never true, so "is_dir": 1 gives false.
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    public static JsonObject getJsonObject(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    private static JsonElement get(JsonObject object, String key) {
        if (object == null || key == null)
            return null;
        JsonElement element = object.get(key);
        // Mapping a JSON null to null here is what makes each getter return its default for an
        // explicit null, not only for a missing key.
        return element == null || element.isJsonNull() ? null : element;
    }

    private static Class<?> wrap(Class<?> clazz) {
        // void.class is primitive but matches no branch, so it falls through and is returned
        // unchanged.
        if (!clazz.isPrimitive())
            return clazz;
        if (clazz == long.class) return Long.class;
        if (clazz == int.class) return Integer.class;
        if (clazz == boolean.class) return Boolean.class;
        if (clazz == double.class) return Double.class;
        if (clazz == float.class) return Float.class;
        if (clazz == short.class) return Short.class;
        if (clazz == byte.class) return Byte.class;
        if (clazz == char.class) return Character.class;
        return clazz;
    }

    /**
     * The API names spaces by their net value ("own", "department"...), the app by the
     * SpaceType.Type name ("personal_space", "department_space"...). Reading accepts both and
     * keeps the name; writing keeps the name, so stored JSON reads back the same.
     */
    private static class SpaceTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Returning null makes Gson ask the next factory, so this adapter only ever handles
            // SpaceType.
            if (typeToken.getRawType() != SpaceType.class)
                return null;
            // getDelegateAdapter skips this factory. Asking Gson for SpaceType directly would
            // return this same adapter and recurse without end.
            final TypeAdapter<SpaceType> delegate = gson.getDelegateAdapter(this, TypeToken.get(SpaceType.class));
            return (TypeAdapter<T>) new TypeAdapter<SpaceType>() {
                @Override
                public void write(JsonWriter out, SpaceType value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public SpaceType read(JsonReader in) throws IOException {
                    SpaceType value = delegate.read(in);
                    // A value that already matches an enum name is kept first, even if it also
                    // equals some other type's net value. Anything matching neither stays as it
                    // arrived.
                    if (value != null && value.type != null) {
                        for (SpaceType.Type type : SpaceType.Type.values()) {
                            if (type.name().equals(value.type))
                                return value;
                        }
                        for (SpaceType.Type type : SpaceType.Type.values()) {
                            // Net values are compared in declaration order, and the break keeps
                            // the first match. getNetValue must not return null here, or equals
                            // throws.
                            if (type.getNetValue().equals(value.type)) {
                                value.type = type.name();
                                break;
                            }
                        }
                    }
                    return value;
                }
            };
        }
    }

    private static class IgnoreStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Gson checks this strategy both when writing and when reading, so a marked field is
            // neither written nor filled.
            return f.getAnnotation(JSONIgnore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Whole classes are never excluded; only fields marked with JSONIgnore are skipped.
            return false;
        }
    }
}
