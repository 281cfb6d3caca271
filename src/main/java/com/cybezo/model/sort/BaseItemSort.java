/*
 * Comparator for BaseItem lists that applies a fixed priority of keys before the chosen sort.
 * Newly inserted items come first, then folders ahead of files unless diffFileFolder is switched
 * off, then the key selected by type with fixed-direction tie-breakers, and finally the parent
 * Sort comparison when everything else ties. The protected getters feed the parent's name, time
 * and size comparisons with values that tolerate null.
 */
package com.cybezo.model.sort;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cybezo.model.item.BaseItem;

public class BaseItemSort extends Sort<BaseItem> {
    private boolean diffFileFolder = true;

    public BaseItemSort(Type type, Order order) {
        super(type, order);
    }

    @Override
    public int compare(BaseItem lhs, BaseItem rhs) {
        // New inserts outrank every other key, including the folder split and the chosen order.
        int result = compareNewInsert(lhs, rhs);
        if (result != 0) return result;
        if (diffFileFolder) {
            result = compareFileFolder(lhs, rhs);
            if (result != 0) return result;
        }
        // Only the primary key follows the caller's order, and the tie-breakers use fixed
        // directions. For example, when sorting by name ascending, two equal names fall back to
        // the newest time first.
        if (Type.name.equals(type)) {
            result = compareName(lhs, rhs, order);
            if (result == 0) {
                result = compareTime(lhs, rhs, Order.desc);
            }
            if (result == 0) {
                result = compareSize(lhs, rhs, Order.asc);
            }
        } else if (Type.time.equals(type)) {
            result = compareTime(lhs, rhs, order);
            if (result == 0) {
                result = compareName(lhs, rhs, Order.asc);
            }
            if (result == 0) {
                result = compareSize(lhs, rhs, Order.asc);
            }
        } else if (Type.size.equals(type)) {
            result = compareSize(lhs, rhs, order);
            if (result == 0) {
                result = compareName(lhs, rhs, Order.asc);
            }
            if (result == 0) {
                result = compareTime(lhs, rhs, Order.desc);
            }
        } else if (Type.open.equals(type)) {
            result = compareOpenLatest(lhs, rhs);
            if (result == 0) {
                result = compareTime(lhs, rhs, Order.desc);
            }
            if (result == 0) {
                result = compareName(lhs, rhs, Order.asc);
            }
            if (result == 0) {
                result = compareSize(lhs, rhs, Order.asc);
            }
        }
        // A type outside these four leaves result at zero here, so ordering falls to super.compare
        // alone after the insert and folder checks.
        return result == 0 ? super.compare(lhs, rhs) : result;
    }

    private int compareOpenLatest(BaseItem lhs, BaseItem rhs) {
        // A larger recent_time sorts first: 200 against 100 gives -1.
        return lhs.recent_time > rhs.recent_time ? -1 : (lhs.recent_time == rhs.recent_time ? 0 : 1);
    }

    private int compareNewInsert(BaseItem lhs, BaseItem rhs) {
        if (lhs.isNewInsert() && !rhs.isNewInsert()) {
            return -1;
        } else if (!lhs.isNewInsert() && rhs.isNewInsert()) {
            return 1;
        } else {
            return 0;
        }
    }

    private int compareFileFolder(BaseItem lhs, BaseItem rhs) {
        if (lhs.isFolder() && !rhs.isFolder()) {
            return -1;
        } else if (!lhs.isFolder() && rhs.isFolder()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected String getName(BaseItem item) {
        return item != null ? item.name == null ? "" : item.name : "";
    }

    @Override
    protected long getTime(BaseItem item) {
        // Uses modified_at, falling back to created_at, then 0 for items with neither or for a
        // null item.
        return item != null ? ((item.modified_at != null) ? item.modified_at : (item.created_at != null ? item.created_at : 0)) : 0;
    }

    @Override
    protected long getSize(BaseItem item) {
        return item != null ? item.size : 0;
    }

    public BaseItemSort diffFileFolder(boolean diffFileFolder) {
        this.diffFileFolder = diffFileFolder;
        return this;
    }

    public static BaseItemSort create(@NonNull Type type, @Nullable Order order) {
        Order value;
        // Any order other than asc, including null, becomes desc.
        if (Order.asc.equals(order)) {
            value = Order.asc;
        } else {
            value = Order.desc;
        }
        return new BaseItemSort(type, value);
    }
}
