package com.cybezo.model.sort;

import java.util.Comparator;
import java.util.Date;

/**
 * A comparator by one key (type) in one direction (order). Subclasses say how to read the keys
 * of their objects (getName, getTime or getDate, getSize); the compare helpers apply the order.
 */
public abstract class Sort<T> implements Comparator<T> {
    /**
     * The key: name, time (modification), size, or open (last opened, for subclasses that know
     * it).
     */
    public enum Type {
        name, time, size, open
    }

    public enum Order {
        asc, desc
    }

    public Type type;
    public Order order;

    private final AlphanumComparator nameComparator = new AlphanumComparator();

    public Sort() {
        this(Type.name, Order.asc);
    }

    public Sort(Type type, Order order) {
        this.type = type;
        this.order = order;
    }

    /**
     * Compares by the sort's own key and order. open has no key here and compares equal.
     */
    @Override
    public int compare(T lhs, T rhs) {
        if (type == null)
            return 0;
        switch (type) {
            case name:
                return compareName(lhs, rhs, order);
            case time:
                return compareTime(lhs, rhs, order);
            case size:
                return compareSize(lhs, rhs, order);
            default:
                return 0;
        }
    }

    public Comparator<T> getComparator() {
        return this;
    }

    /**
     * Names compare naturally: case is ignored and runs of digits compare as numbers ("file2"
     * before "file10").
     */
    protected int compareName(T lhs, T rhs, Order order) {
        return apply(nameComparator.compare(getName(lhs), getName(rhs)), order);
    }

    protected int compareTime(T lhs, T rhs, Order order) {
        long l = getTime(lhs);
        long r = getTime(rhs);
        return apply(l < r ? -1 : (l == r ? 0 : 1), order);
    }

    protected int compareSize(T lhs, T rhs, Order order) {
        long l = getSize(lhs);
        long r = getSize(rhs);
        return apply(l < r ? -1 : (l == r ? 0 : 1), order);
    }

    protected String getName(T object) {
        return object != null ? String.valueOf(object) : "";
    }

    /**
     * Milliseconds or seconds, as long as one sort uses one unit. By default the getDate time.
     */
    protected long getTime(T object) {
        Date date = getDate(object);
        return date != null ? date.getTime() : 0;
    }

    protected Date getDate(T object) {
        return null;
    }

    protected long getSize(T object) {
        return 0;
    }

    private static int apply(int result, Order order) {
        return Order.desc.equals(order) ? -result : result;
    }
}
