/*
 * Checks the comparator that BaseItemSort.create builds for a sort type and order by sorting items
 * built by hand and comparing the space-joined names that come out. The helper item fills in
 * exactly the fields the comparator reads, and sorted applies the comparator to a copy of the
 * items, so one array can be sorted both ways.
 */
package com.cybezo.model.sort;

import static org.junit.Assert.assertEquals;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The order of a folder's items: new ones first, folders before files, then the chosen key with its tie-breakers. */
public class BaseItemSortTest {

    /**
     * Sets the name, modified time and size on the given file or folder and returns it, so items
     * can be built inline inside an array literal.
     */
    private static BaseItem item(BaseItem item, String name, long modified, long size) {
        item.name = name;
        item.modified_at = modified;
        item.size = size;
        return item;
    }

    private static String sorted(Sort.Type type, Sort.Order order, BaseItem... items) {
        // The copy keeps the caller's array in its given order; the list from Arrays.asList is
        // backed by the array and would reorder it, which the second sort in the first test would
        // then see.
        List<BaseItem> list = new ArrayList<>(Arrays.asList(items));
        list.sort(BaseItemSort.create(type, order));
        StringBuilder names = new StringBuilder();
        for (BaseItem item : list) {
            names.append(item.name).append(' ');
        }
        // Drops the trailing space that the loop leaves after the last name.
        return names.toString().trim();
    }

    @Test
    public void byTimeBothWaysWithNewItemsAndFoldersFirst() {
        BaseItem fresh = item(new FileItem(), "fresh", 1, 0);
        fresh.setNewInsert(true);
        BaseItem[] items = {item(new FileItem(), "old", 100, 0), item(new FileItem(), "new", 300, 0),
                item(new FolderItem(), "dir", 200, 0), item(new FileItem(), "b-same", 200, 0), item(new FileItem(), "a-same", 200, 0), fresh};
        // Descending: fresh comes first despite its time of 1 because it is a new insert, then the
        // folder, then files by time 300, 200, 200, 100. The two files at 200 tie, so they fall
        // back to name, a-same before b-same, and they keep that name order when ascending too.
        assertEquals("fresh dir new a-same b-same old", sorted(Sort.Type.time, Sort.Order.desc, items));
        assertEquals("fresh dir old a-same b-same new", sorted(Sort.Type.time, Sort.Order.asc, items));
    }

    @Test
    public void equalSizesGoByName() {
        // Sizes descending put b and a (both 5) before c (1); their tie goes by name, so a comes
        // before b.
        assertEquals("a b c", sorted(Sort.Type.size, Sort.Order.desc,
                item(new FileItem(), "c", 0, 1), item(new FileItem(), "b", 0, 5), item(new FileItem(), "a", 0, 5)));
    }
}
