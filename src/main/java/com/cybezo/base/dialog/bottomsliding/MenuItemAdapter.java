/*
 * Keeps the dialog's menu rows as one flat list in the delegation adapter and edits it with
 * matching change notifications. setItemGroups flattens an ordered group map and adds a group key
 * as a header row only when its type is group. The other methods find rows with indexOf, so
 * matching follows MenuItemBean's equality.
 */
package com.cybezo.base.dialog.bottomsliding;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.difflist.adapter.ListDelegationAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MenuItemAdapter extends ListDelegationAdapter {
    /**
     * Replaces a matching row and notifies that position; an unknown item, or an adapter without
     * items, is ignored.
     */
    void updateItem(MenuItemBean item) {
        List<MenuItemBean> items = getItems();
        int index = items != null ? items.indexOf(item) : -1;

        if (index != -1) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    /**
     * Replaces a matching row in place, or appends the item as the last row with an insert
     * notification.
     */
    void putItem(MenuItemBean item) {
        List<MenuItemBean> items = getItems();
        if (items == null) items = new ArrayList<>();
        int index = items.indexOf(item);
        if (index != -1) {
            items.set(index, item);
            notifyItemChanged(index);
        } else {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Inserts the rows right after the anchor row; if the anchor is not in the list, the whole
     * list is replaced by this single group.
     */
    void addItemsAfter(MenuItemBean item, List<MenuItemBean> insertedItems) {
        List<MenuItemBean> items = getItems();
        int index = items != null ? items.indexOf(item) : -1;
        if (index != -1) {
            items.addAll(index + 1, insertedItems);
            notifyItemRangeInserted(index + 1, insertedItems.size());
        } else {
            LinkedHashMap<MenuItemBean, List<MenuItemBean>> itemGroups = new LinkedHashMap<>();
            itemGroups.put(item, insertedItems);
            setItemGroups(itemGroups);
        }
    }


    public void setItemGroups(LinkedHashMap<MenuItemBean, List<MenuItemBean>> groups) {
        if (groups != null) {
            List<MenuItemBean> newItemList = new ArrayList<>();
            for (MenuItemBean group : groups.keySet()) {
                // E.g. {group header H: [a, b], none-type key: [c]} gives the rows H, a, b, c.
                if (group.type.equals(MenuItemBean.MenuType.group)) newItemList.add(group);
                newItemList.addAll(groups.get(group));
            }
            setItems(newItemList);
        } else setItems(((List<?>) null));
    }
}
