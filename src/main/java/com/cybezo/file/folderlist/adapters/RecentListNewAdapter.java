/*
 * Shows recent items grouped under date titles. The GroupDisplayList builds a title element for
 * each RecentItem through createGroup, and the adapter registers delegates for the title and
 * divider entries. Titles are chosen by how many days ago the item was last used, from today down
 * to a year-and-month label. Lookups by file id scan the list for RecentItem entries.
 */
package com.cybezo.file.folderlist.adapters;

import android.content.Context;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.base.list.TitleElement;
import com.cybezo.base.list.TitleElementDelegate;
import com.cybezo.difflist.display.GroupDisplayList;
import com.cybezo.file.R;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.RecentItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecentListNewAdapter extends EmptyableListDelegationAdapter<Serializable> {

    private Context context;
    /**
     * createGroup is overridden so each RecentItem gets a date title; any other entry falls back
     * to the list's default grouping.
     */
    private GroupDisplayList<Serializable> groupList = new GroupDisplayList<Serializable>() {

        @Override
        public Object createGroup(Serializable serializable) {
            if (serializable instanceof RecentItem)
                return createTitleElement((RecentItem) serializable);
            return super.createGroup(serializable);
        }
    };

    public RecentListNewAdapter(Context context) {
        this.context = context;
        setItems(groupList);
        addDelegate(new TitleElementDelegate(context));
        addDelegate(new DividerElementDelegate(context));
    }

    @Override
    public boolean isEmpty() {
        return groupList.size() == 0;
    }

    public void onFileItemChanged(FileItem fileItem) {
        // The file item's id is matched against each recent item's file id.
        RecentItem recentItem = findRecentItem(fileItem.getItemId());
        if (recentItem != null) {
            recentItem.setFileItem(fileItem);
            updateItem(recentItem);
        }
    }

    public void removeItem(BaseItem baseItem) {
        RecentItem recentItem = findRecentItem(baseItem.getItemId());
        if (recentItem != null) {
            // dropping it may empty its date group, so the titles are laid out again
            groupList.removeDisplay(recentItem);
            groupList.display();
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan over getItems() that skips title and divider entries. Returns the first
     * RecentItem whose file id matches, or null when none does.
     */
    public RecentItem findRecentItem(long fileId) {
        for (Serializable serializable : getItems()) {
            if (serializable instanceof RecentItem) {
                RecentItem recentItem = (RecentItem) serializable;
                if (recentItem.getFileId() == fileId)
                    return recentItem;
            }
        }
        return null;
    }

    private TitleElement createTitleElement(RecentItem item) {
        // last_used is in seconds, so it is multiplied by 1000 before being compared with the
        // current time in milliseconds.
        Long second = item.getLast_used();
        int daySpace = TimeUtils.daysBetween(second * 1000, System.currentTimeMillis());
        // Buckets by day count: 0 or less is today, 1 is yesterday, 2 to 7 is this week and 8 to
        // 30 is the last 30 days. Anything older, for example 45 days ago, falls through to a
        // month label.
        if (daySpace <= 0)
            return new TitleElement(context.getString(R.string.today));
        if (daySpace <= 1)
            return new TitleElement(context.getString(R.string.yesterday));
        if (daySpace <= 7)
            return new TitleElement(context.getString(R.string.in_week));
        if (daySpace <= 30)
            return new TitleElement(context.getString(R.string.in_30_days));
        return new TitleElement(formatMonth(second));
    }

    private String formatMonth(long second) {
        // Builds a new formatter on each call; the pattern gives the year and month in the default
        // locale.
        return new SimpleDateFormat("yyyy/MM", Locale.getDefault()).format(second * 1000);
    }
}
