package com.cybezo.ext.listfilter;

import java.util.List;

/**
 * Filters and searches lists in place.
 */
public final class FilterList {

    private FilterList() {
    }

    /**
     * Removes from list every element that filter does not keep. Each element is offered to
     * filter exactly once, in order. Removal goes through list.remove(int), so a list that keeps
     * state of its own sees every removal.
     */
    public static <T> void filter(List<T> list, IObjectFilter<? super T> filter) {
        if (list == null) {
            return;
        }
        int index = 0;
        while (index < list.size()) {
            if (filter.filter(list.get(index))) {
                index++;
            } else {
                list.remove(index);
            }
        }
    }

    /**
     * The first element that matcher matches, or null. The caller names the type it expects; the
     * element is cast to it unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <R> R find(List<?> list, IListMatcher<Object> matcher) {
        if (list == null) {
            return null;
        }
        for (Object element : list) {
            if (matcher.match(element)) {
                return (R) element;
            }
        }
        return null;
    }
}
