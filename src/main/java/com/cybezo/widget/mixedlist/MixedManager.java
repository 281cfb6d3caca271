package com.cybezo.widget.mixedlist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sections of a MixedRecyclerView in the order they are shown, each under a tag. A section
 * may depend on another one: it is shown only while the section with that tag has rows (e.g. a
 * title above a section that may be empty).
 */
public class MixedManager {
    private final LinkedHashMap<String, MixedListItemInterface> items = new LinkedHashMap<>();
    private final Map<String, String> dependencies = new LinkedHashMap<>();

    /**
     * Adds item under tag at the end; an item already under tag is replaced in place.
     */
    public void addItem(MixedListItemInterface item, String tag) {
        addItem(item, tag, null);
    }

    /**
     * As addItem(item, tag); item is shown only while the section under dependTag has rows (null:
     * always).
     */
    public void addItem(MixedListItemInterface item, String tag, String dependTag) {
        items.put(tag, item);
        if (dependTag != null) {
            dependencies.put(tag, dependTag);
        } else {
            dependencies.remove(tag);
        }
    }

    /**
     * The section under tag, or null.
     */
    public MixedListItemInterface getItem(String tag) {
        return items.get(tag);
    }

    /**
     * The sections in order.
     */
    public List<MixedListItemInterface> getItems() {
        return new ArrayList<>(items.values());
    }

    /**
     * Whether item is shown now: it is in this manager and the section it depends on (if any)
     * has rows.
     */
    public boolean isShown(MixedListItemInterface item) {
        for (Map.Entry<String, MixedListItemInterface> entry : items.entrySet()) {
            if (entry.getValue() != item) {
                continue;
            }
            String dependTag = dependencies.get(entry.getKey());
            if (dependTag == null) {
                return true;
            }
            MixedListItemInterface master = items.get(dependTag);
            return master != null && master.getItemCount() > 0;
        }
        return false;
    }
}
