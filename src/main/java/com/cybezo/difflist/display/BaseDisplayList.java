package com.cybezo.difflist.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The list an adapter shows (ListDelegationAdapter.setItems): the data entries plus the rows the
 * list adds itself — headers kept at the top (insertHeader) and, in subclasses, rows arranged
 * around the data (e.g. group titles). The list's content is always what is shown, so an index
 * in it is an adapter position.
 * <p>
 * Change the data with the usual List methods, then call display(), which puts the headers back
 * on top and lets the subclass arrange the data again.
 *
 * @param <T> the type of the entries
 */
public abstract class BaseDisplayList<T> extends ArrayList<T> {
    private final List<T> headers = new ArrayList<>();
    /**
     * The rows this list added itself (headers and arranged rows), by identity.
     */
    private final Set<Object> generated = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    /**
     * Adds a row kept above all data, after the headers added before it. It shows at once.
     */
    public void insertHeader(T header) {
        headers.add(header);
        generated.add(header);
        add(headers.size() - 1, header);
    }

    /**
     * Rebuilds what is shown from the data entries now in the list: headers first, then the data
     * as arrange() lays it out.
     */
    public void display() {
        List<T> data = new ArrayList<>();
        for (T entry : this) {
            if (!generated.contains(entry)) {
                data.add(entry);
            }
        }
        generated.clear();
        super.clear();
        for (T header : headers) {
            generated.add(header);
            super.add(header);
        }
        for (T row : arrange(data)) {
            super.add(row);
        }
    }

    /**
     * Lays out the data entries for display; rows it adds besides them must be passed to
     * markGenerated.
     */
    protected abstract List<T> arrange(List<T> data);

    /**
     * Marks row as added by the list, not data.
     */
    protected final T markGenerated(T row) {
        generated.add(row);
        return row;
    }

    /**
     * The adapter position of o, or -1 when it is not shown.
     */
    public int displayPosition(Object o) {
        return indexOf(o);
    }

    /**
     * Replaces the entry equal to item with it.
     *
     * @return its adapter position, or -1 when no entry is equal
     */
    public int update(T item) {
        int index = indexOf(item);
        if (index >= 0) {
            set(index, item);
        }
        return index;
    }

    /**
     * Removes o from what is shown.
     *
     * @return whether it was shown
     */
    public boolean removeDisplay(Object o) {
        generated.remove(o);
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i) == o) {
                headers.remove(i);
                break;
            }
        }
        return remove(o);
    }

    /**
     * Whether the list holds no data entry (only rows it added itself, if any).
     */
    public boolean isEmptyList() {
        for (T entry : this) {
            if (!generated.contains(entry)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the data entries; the headers stay.
     */
    @Override
    public void clear() {
        super.clear();
        generated.clear();
        for (T header : headers) {
            generated.add(header);
            super.add(header);
        }
    }
}
