package com.cybezo.difflist.display;

import com.cybezo.base.list.DividerElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A display list that shows its data in groups: before the first entry of each group it puts the
 * group's title row (createGroup), with a divider row between groups. Entries are grouped as they
 * come, so entries of one group must follow each other.
 */
public class GroupDisplayList<T> extends BaseDisplayList<T> {

    /**
     * The title row of the group entry belongs to; entries with equal titles form one group. By
     * default null: the entry belongs to no group and gets no title.
     */
    public Object createGroup(T entry) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<T> arrange(List<T> data) {
        List<T> rows = new ArrayList<>();
        Object currentGroup = null;
        boolean first = true;
        for (T entry : data) {
            Object group = createGroup(entry);
            if (group != null && !group.equals(currentGroup)) {
                if (!first) {
                    rows.add(markGenerated((T) new DividerElement()));
                }
                rows.add(markGenerated((T) group));
                currentGroup = group;
            }
            rows.add(entry);
            first = false;
        }
        return rows;
    }
}
