package com.cybezo.base.imagechoose.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The images and videos of one directory. Two folders are equal when they name the same
 * directory, so a list finds the folder an item belongs to by its parent path.
 */
public class ImageFolder {
    private final String dirPath;
    /**
     * The directory's own modification time, in milliseconds.
     */
    private long modifiedTime;
    /**
     * Left out of the JSON form (the picker logs its folders), which keeps the log to one line
     * per folder.
     */
    private final transient List<Item> items = new ArrayList<>();

    public ImageFolder(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getDirPath() {
        return dirPath;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The directory's name, or its whole path for a directory without one (the root).
     */
    public String getDisplayName(Context context) {
        String name = new File(dirPath).getName();
        return TextUtils.isEmpty(name) ? dirPath : name;
    }

    /**
     * The newest item's path, null for an empty folder.
     */
    public String getCoverPath() {
        List<String> sorted = getSortedItems(new MediaComparator());
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    /**
     * The paths of the folder's items in the comparator's order.
     */
    public List<String> getSortedItems(Comparator<Item> comparator) {
        List<Item> copy = new ArrayList<>(items);
        Collections.sort(copy, comparator);
        List<String> paths = new ArrayList<>(copy.size());
        for (Item item : copy) {
            paths.add(item.getFilePath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        return TextUtils.equals(dirPath, ((ImageFolder) o).dirPath);
    }

    @Override
    public int hashCode() {
        return dirPath != null ? dirPath.hashCode() : 0;
    }
}
