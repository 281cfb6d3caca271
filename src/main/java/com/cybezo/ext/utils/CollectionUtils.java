package com.cybezo.ext.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Function;

/**
 * Null-safe helpers for lists, collections and maps.
 */
public final class CollectionUtils {

    /**
     * Decides whether filterList keeps an item.
     */
    public interface Filter<T> {
        boolean accept(T item);
    }

    private CollectionUtils() {
    }

    /**
     * True for null or empty.
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for null or empty.
     */
    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Appends the elements to list in order and returns list. Null elements are appended as well.
     */
    @SafeVarargs
    public static <T> List<T> addElements(List<T> list, T... elements) {
        if (elements != null) {
            list.addAll(Arrays.asList(elements));
        }
        return list;
    }

    /**
     * Appends all of source to target; a null source adds nothing.
     */
    public static <T> void addCollection(Collection<? super T> target, Collection<? extends T> source) {
        if (source != null) {
            target.addAll(source);
        }
    }

    /**
     * A new list with the items that filter accepts, in their order; an empty list for null.
     */
    public static <T> List<T> filterList(List<? extends T> list, Filter<? super T> filter) {
        List<T> result = new ArrayList<T>();
        if (list != null) {
            for (T item : list) {
                if (filter.accept(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * A new list with function applied to each item, in order; an empty list for null.
     */
    public static <T, R> List<R> map(List<? extends T> list, Function<? super T, ? extends R> function) throws Exception {
        List<R> result = new ArrayList<R>();
        if (list != null) {
            for (T item : list) {
                result.add(function.apply(item));
            }
        }
        return result;
    }

    /**
     * Sorts list in place and returns that same list; a null list or comparator leaves it as it
     * is. The sort is stable, so equal items keep their order.
     */
    public static <T> List<T> sort(List<T> list, Comparator<? super T> comparator) {
        if (list != null && comparator != null && list.size() > 1) {
            Collections.sort(list, comparator);
        }
        return list;
    }

    /**
     * A new sorted list of the array's items; an empty list for null.
     */
    public static <T> List<T> sortedList(T[] array, Comparator<? super T> comparator) {
        List<T> result = array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
        return sort(result, comparator);
    }
}
