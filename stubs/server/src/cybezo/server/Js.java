/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * Js: short helpers to build and read Gson trees.
 */
package cybezo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Map;

final class Js {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Js() {
    }

    /** An object from alternating keys and values; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], el(kv[i + 1]));
            }
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Character || v instanceof String) return new JsonPrimitive(v.toString());
        if (v instanceof long[]) {
            JsonArray a = new JsonArray();
            for (long x : (long[]) v) a.add(x);
            return a;
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
            return o;
        }
        return GSON.toJsonTree(v);
    }

    static JsonArray arr(Collection<?> items) {
        return (JsonArray) el(items);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long lng(JsonObject o, String k, long def) {
        String s = str(o, k);
        return parseLong(s, def);
    }

    static boolean bool(JsonObject o, String k, boolean def) {
        String s = str(o, k);
        if (s == null || s.isEmpty()) return def;
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    static long parseLong(String s, long def) {
        if (s == null || s.isEmpty()) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    /** Reads a long out of an element that is a number, a numeric string or an object with one of the keys. */
    static long idOf(JsonElement e, String... keys) {
        if (e == null || e.isJsonNull()) return -1;
        if (e.isJsonPrimitive()) {
            String s = e.getAsString();
            return parseLong(s.substring(s.lastIndexOf('_') + 1), -1);
        }
        if (e.isJsonObject()) {
            for (String k : keys) {
                long v = lng(e.getAsJsonObject(), k, -1);
                if (v >= 0) return v;
            }
        }
        return -1;
    }
}
