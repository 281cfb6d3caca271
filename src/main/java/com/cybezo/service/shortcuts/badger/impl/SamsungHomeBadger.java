/*
 * Writes the badge count into a badge content provider as an upsert keyed by this app's package.
 * It first queries for a row id matching the package. If one is found, it updates that row's
 * badgecount. Otherwise it inserts a row with the package, the launcher activity class and the
 * count. It is created by ShortcutBadger.setBadgeCount when the default home app is the Samsung
 * launcher.
 */
package com.cybezo.service.shortcuts.badger.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cybezo.service.shortcuts.badger.ShortcutBadger;

public class SamsungHomeBadger extends ShortcutBadger {
    private static final String BADGE_URI = "content://com.sec.badge/apps?notify=true";

    public SamsungHomeBadger(Context context) {
        super(context);
    }

    @Override
    protected void setBadgeCount(int count) {
        Uri mUri = Uri.parse(BADGE_URI);
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(mUri,
                    new String[]{"_id"}, "package=?",
                    new String[]{getPackageName()}, null);
            // Only the first matching row is updated, even if several rows share the package.
            if (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                ContentValues contentValues = new ContentValues();
                contentValues.put("badgecount", count);
                mContentResolver.update(mUri, contentValues, "_id=?",
                        new String[]{String.valueOf(id)});
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("package", getPackageName());
                // The full class name from the launch intent identifies which icon gets the badge.
                contentValues.put("class", getLauncherClassName());
                contentValues.put("badgecount", count);
                mContentResolver.insert(mUri, contentValues);
            }
        } finally {
            // The finally block closes the cursor even when the update or insert throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
