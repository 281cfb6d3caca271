package com.cybezo.file.upload.external.processor;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The places the user recently saved to: the folders where items were created or files uploaded
 * from other apps, and the folders of files handed to other apps. RecentLocationFragment offers
 * them as quick targets. Newest first, at most MAX_COUNT, kept in the app's private files.
 */
public class ExtersionHistoryProcessor {
    static final int MAX_COUNT = 5;
    private static final String FILE_NAME = "extersion_history_locations";
    private static final Object lock = new Object();

    private final Context context;

    public ExtersionHistoryProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Remembers the folder that holds item (the item handed to another app), so saving back into
     * it is one tap away.
     */
    public void saveLocationOf(FileItem item) {
        SpaceLocation location = locationOf(item);
        if (location != null) {
            saveHistory(context, location);
        }
    }

    /**
     * Puts location first in the history; a null location is ignored.
     */
    public static void saveHistory(Context context, @Nullable SpaceLocation location) {
        if (location == null) {
            return;
        }
        synchronized (lock) {
            List<SpaceLocation> locations = read(context);
            removeEqual(locations, location);
            locations.add(0, location);
            while (locations.size() > MAX_COUNT) {
                locations.remove(locations.size() - 1);
            }
            write(context, locations);
        }
    }

    /**
     * Forgets location (one that no longer exists or can't be written to).
     */
    public static void removeHistory(Context context, @Nullable SpaceLocation location) {
        if (location == null) {
            return;
        }
        synchronized (lock) {
            List<SpaceLocation> locations = read(context);
            if (removeEqual(locations, location)) {
                write(context, locations);
            }
        }
    }

    /**
     * The remembered locations, newest first.
     */
    public static List<SpaceLocation> getHistory(Context context) {
        synchronized (lock) {
            return read(context);
        }
    }

    @Nullable
    static SpaceLocation locationOf(FileItem item) {
        List<BaseItem> path = item.path;
        if (path != null && !path.isEmpty() && path.get(path.size() - 1) instanceof FolderItem) {
            return new SpaceLocation((FolderItem) path.get(path.size() - 1));
        }
        if (item.full_space != null) {
            return new SpaceLocation(item.full_space);
        }
        return null;
    }

    private static boolean removeEqual(List<SpaceLocation> locations, SpaceLocation location) {
        boolean removed = false;
        for (Iterator<SpaceLocation> iterator = locations.iterator(); iterator.hasNext(); ) {
            if (location.equals(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    @SuppressWarnings("unchecked")
    private static List<SpaceLocation> read(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return new ArrayList<>((List<SpaceLocation>) in.readObject());
        } catch (Exception e) {
            // An unreadable history (an older format) starts over.
            file.delete();
            return new ArrayList<>();
        }
    }

    private static void write(Context context, List<SpaceLocation> locations) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(locations));
        } catch (Exception e) {
            file.delete();
        }
    }
}
