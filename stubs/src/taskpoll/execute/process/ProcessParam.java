/*
 * Stand-in for the taskpoll library (taskpoll.execute.*), which no package registry serves. Written from its
 * callers in the app: a small task runner that does work off the main thread and hands results back on it.
 */
package taskpoll.execute.process;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed to a task's process(ProcessParam). A task run without a param gets an empty one, never
 * null.
 */
public class ProcessParam {

    private final Map<String, Object> values = new HashMap<>();

    public ProcessParam() {
    }

    public ProcessParam(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Adds or replaces a value and returns this param, so puts can be chained.
     */
    public ProcessParam put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * The value stored under key, or null. The caller's type decides the cast.
     */
    @SuppressWarnings("unchecked")
    public <V> V get(String key) {
        return (V) values.get(key);
    }

    /**
     * The value stored under key, or defaultValue when the key is absent or holds null.
     */
    @SuppressWarnings("unchecked")
    public <V> V get(String key, V defaultValue) {
        Object value = values.get(key);
        return value != null ? (V) value : defaultValue;
    }
}
