package com.cybezo.base.item;

/**
 * The state of a selectable row as int flags, so a delegate can pass it around as one value:
 * checked (the row is selected), locked (selected for good: it cannot be unchecked) and disabled
 * (it cannot be selected now, e.g. because the selection is full). 0 is a plain unchecked row.
 */
public final class ItemState {
    public static final int NONE = 0;
    public static final int CHECKED = 1;
    public static final int LOCKED = 1 << 1;
    public static final int DISABLED = 1 << 2;

    private ItemState() {
    }

    public static int withChecked(int state, boolean checked) {
        return with(state, CHECKED, checked);
    }

    public static int withLocked(int state, boolean locked) {
        return with(state, LOCKED, locked);
    }

    public static int withDisabled(int state, boolean disabled) {
        return with(state, DISABLED, disabled);
    }

    public static boolean isChecked(int state) {
        return (state & CHECKED) != 0;
    }

    public static boolean isLocked(int state) {
        return (state & LOCKED) != 0;
    }

    public static boolean isDisabled(int state) {
        return (state & DISABLED) != 0;
    }

    /**
     * Whether the user may check or uncheck a row in this state: neither locked nor disabled.
     */
    public static boolean isToggleable(int state) {
        return !isLocked(state) && !isDisabled(state);
    }

    private static int with(int state, int flag, boolean on) {
        return on ? state | flag : state & ~flag;
    }
}
