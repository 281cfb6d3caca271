package com.cybezo.base.framework.select;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The items a user picked, shared by the pages of one host (SelectManageInterface). It keeps the
 * order of picking and holds at most getMaxCount items. A max count of 0 or less (the default)
 * means single choice: selecting an item replaces the one selected before. Locked items count as
 * selected and cannot be unselected.
 * <p>
 * The static helpers take a page (a fragment, or an activity that is itself the host) and work
 * on the SelectManager of the page's host: the first of the page itself, its parent fragments
 * and its activity that implements SelectManageInterface. A page without a host has an empty
 * selection that cannot change.
 *
 * @param <T> the type of the items
 */
public class SelectManager<T extends Serializable> {
    private static final Map<Object, WeakReference<SelectManager>> boundPages = new WeakHashMap<>();

    private final ArrayList<T> selected = new ArrayList<>();
    private final ArrayList<T> locked = new ArrayList<>();
    private int maxCount = 0;
    private SelectCallBack selectCallback;

    /**
     * @param maxCount the most items that may be selected; 0 or less for single choice
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * The most items that may be selected: 1 in single choice.
     */
    public int getMaxCount() {
        return isSingleChoice() ? 1 : maxCount;
    }

    private boolean isSingleChoice() {
        return maxCount <= 0;
    }

    public void setSelectCallback(SelectCallBack callback) {
        this.selectCallback = callback;
    }

    /**
     * Items that are selected for good: they are added to the selection and cannot be
     * unselected. Replaces the locked items set before.
     */
    public void setLockedItems(Collection<? extends T> items) {
        locked.clear();
        if (items != null) {
            boolean wasEmpty = selected.isEmpty();
            boolean changed = false;
            for (T item : items) {
                if (item == null || locked.contains(item)) {
                    continue;
                }
                locked.add(item);
                if (!selected.contains(item)) {
                    selected.add(item);
                    changed = true;
                }
            }
            if (changed) {
                notifyChanged(wasEmpty);
            }
        }
    }

    /**
     * The selected items in the order they were picked: with copy a new list the caller may keep
     * and change, else the manager's own list, for reading at once (it must not be changed).
     */
    public ArrayList<T> getSelectedList(boolean copy) {
        return copy ? new ArrayList<>(selected) : selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public boolean isSelected(T item) {
        return item != null && selected.contains(item);
    }

    public boolean isLocked(T item) {
        return item != null && locked.contains(item);
    }

    /**
     * Whether item may be selected now: it is already, the choice is single (it replaces the
     * selected one), or the selection is not full.
     */
    public boolean canSelect(T item) {
        if (item == null) {
            return false;
        }
        return selected.contains(item) || isSingleChoice() || selected.size() < maxCount;
    }

    /**
     * Selects or unselects item. Selecting fails when the selection is full; unselecting fails
     * for a locked item.
     *
     * @return whether item is selected afterwards
     */
    public boolean setSelected(T item, boolean select) {
        if (item == null) {
            return false;
        }
        if (select == selected.contains(item)) {
            return select;
        }
        boolean wasEmpty = selected.isEmpty();
        if (select) {
            if (isSingleChoice()) {
                selected.removeAll(unlocked());
            } else if (selected.size() >= maxCount) {
                return false;
            }
            selected.add(item);
        } else {
            if (locked.contains(item)) {
                return true;
            }
            selected.remove(item);
        }
        notifyChanged(wasEmpty);
        return select;
    }

    /**
     * Selects item when it is not selected and unselects it otherwise.
     *
     * @return whether item is selected afterwards
     */
    public boolean toggle(T item) {
        return setSelected(item, !isSelected(item));
    }

    /**
     * Selects (as far as the max count allows) or unselects all of items, in one change.
     */
    public void setAllSelected(Collection<? extends T> items, boolean select) {
        if (items == null || items.isEmpty()) {
            return;
        }
        boolean wasEmpty = selected.isEmpty();
        boolean changed = false;
        for (T item : items) {
            if (item == null) {
                continue;
            }
            if (select) {
                if (!selected.contains(item) && (isSingleChoice() ? selected.isEmpty() : selected.size() < maxCount)) {
                    changed |= selected.add(item);
                }
            } else if (!locked.contains(item)) {
                changed |= selected.remove(item);
            }
        }
        if (changed) {
            notifyChanged(wasEmpty);
        }
    }

    /**
     * Unselects everything but the locked items.
     */
    public void clear() {
        List<T> removable = unlocked();
        if (removable.isEmpty()) {
            return;
        }
        selected.removeAll(removable);
        notifyChanged(false);
    }

    private List<T> unlocked() {
        List<T> result = new ArrayList<>();
        for (T item : selected) {
            if (!locked.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private void notifyChanged(boolean wasEmpty) {
        if (selectCallback == null) {
            return;
        }
        if (wasEmpty && !selected.isEmpty()) {
            selectCallback.onSelectStart();
        }
        selectCallback.onSelectChanged(new ArrayList<>(selected));
    }

    // ---- page helpers ----

    /**
     * Ties page to the SelectManager of its current host, so the page keeps reaching that
     * selection while it is detached (e.g. during a fragment transition).
     */
    public static void bindPage(Object page) {
        SelectManager manager = findHostManager(page);
        synchronized (boundPages) {
            if (manager != null) {
                boundPages.put(page, new WeakReference<>(manager));
            } else {
                boundPages.remove(page);
            }
        }
    }

    /**
     * The SelectManager page works on, or null.
     */
    private static SelectManager of(Object page) {
        SelectManager manager = findHostManager(page);
        if (manager != null) {
            return manager;
        }
        synchronized (boundPages) {
            WeakReference<SelectManager> ref = boundPages.get(page);
            return ref != null ? ref.get() : null;
        }
    }

    private static SelectManager findHostManager(Object page) {
        if (page instanceof SelectManageInterface) {
            SelectManager manager = ((SelectManageInterface) page).getSelectManager();
            if (manager != null) {
                return manager;
            }
        }
        if (page instanceof Fragment) {
            Fragment parent = ((Fragment) page).getParentFragment();
            while (parent != null) {
                if (parent instanceof SelectManageInterface && ((SelectManageInterface) parent).getSelectManager() != null) {
                    return ((SelectManageInterface) parent).getSelectManager();
                }
                parent = parent.getParentFragment();
            }
            Activity activity = ((Fragment) page).getActivity();
            if (activity instanceof SelectManageInterface) {
                return ((SelectManageInterface) activity).getSelectManager();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static boolean isSelected(Object page, Serializable item) {
        SelectManager manager = of(page);
        return manager != null && manager.isSelected(item);
    }

    @SuppressWarnings("unchecked")
    public static boolean checkLocked(Object page, Serializable item) {
        SelectManager manager = of(page);
        return manager != null && manager.isLocked(item);
    }

    @SuppressWarnings("unchecked")
    public static boolean canSelect(Object page, Serializable item) {
        SelectManager manager = of(page);
        return manager != null && manager.canSelect(item);
    }

    /**
     * @return whether item is selected afterwards
     */
    @SuppressWarnings("unchecked")
    public static boolean setSelected(Object page, Serializable item, boolean selected) {
        SelectManager manager = of(page);
        return manager != null && manager.setSelected(item, selected);
    }

    /**
     * @return whether item is selected afterwards
     */
    @SuppressWarnings("unchecked")
    public static boolean toggle(Object page, Serializable item) {
        SelectManager manager = of(page);
        return manager != null && manager.toggle(item);
    }

    @SuppressWarnings("unchecked")
    public static void setAllSelected(Object page, Collection<? extends Serializable> items, boolean selected) {
        SelectManager manager = of(page);
        if (manager != null) {
            manager.setAllSelected(items, selected);
        }
    }

    public static void clearSelected(Object page) {
        SelectManager manager = of(page);
        if (manager != null) {
            manager.clear();
        }
    }

    public static int getSelectedCount(Object page) {
        SelectManager manager = of(page);
        return manager != null ? manager.getSelectedCount() : 0;
    }

    public static int getMaxCount(Object page) {
        SelectManager manager = of(page);
        return manager != null ? manager.getMaxCount() : 0;
    }

    /**
     * The selection of page's host (see getSelectedList(boolean)); empty without a host.
     */
    @SuppressWarnings("unchecked")
    public static <E> ArrayList<E> getSelectedList(Object page, boolean copy) {
        SelectManager manager = of(page);
        return manager != null ? (ArrayList<E>) manager.getSelectedList(copy) : new ArrayList<E>();
    }
}
