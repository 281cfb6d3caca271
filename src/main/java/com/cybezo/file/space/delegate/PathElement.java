package com.cybezo.file.space.delegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row showing a path (root first), e.g. the departments above the current one.
 */
public class PathElement<T extends Serializable> implements Serializable {
    private final ArrayList<T> path;
    /**
     * Whether the row draws the divider under it.
     */
    public final boolean showDivider;

    public PathElement(List<T> path, boolean showDivider) {
        this.path = path == null ? null : new ArrayList<>(path);
        this.showDivider = showDivider;
    }

    /**
     * The path, root first; null when the row was made without one.
     */
    public List<T> getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathElement)) return false;
        PathElement<?> other = (PathElement<?>) o;
        return showDivider == other.showDivider && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return (path == null ? 0 : path.hashCode()) * 31 + (showDivider ? 1 : 0);
    }
}
