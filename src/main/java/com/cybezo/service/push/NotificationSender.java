/*
 * Posts app notifications on two channels and keeps a persistent record of which system
 * notification ids belong to which tag, so that tagged notifications can be cancelled together
 * later. The record lives in the "user_sync_config" storage under "notification_tag_id" as a
 * string set of "tag=id" entries. showNotification writes an entry for each tagged post, and
 * cancelNotificationsByTag reads the matching ids, removes those entries and cancels the
 * notifications. nextNotificationId hands out ids from a persisted counter. On Android O and
 * later, createNotificationChannels registers the two channels that showNotification's priority
 * and visibility settings mirror.
 */
package com.cybezo.service.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.service.R;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NotificationSender {
    public static final String TAG = "NotificationSender";

    /**
     * Channel ids. showNotification compares the caller's channelId against these two values to
     * choose priority and visibility, so any other id leaves the builder's own settings untouched.
     */
    public static final String CHANNEL_MESSAGE = "channel.message";
    public static final String CHANNEL_APP = "channel.app";


    public static final String GROUP_MESSAGE = "group_message";
    public static final int NOTIFICATION_ID = 1001;

    /**
     * 创建Android O的channel
     */
    public static void createNotificationChannels(Context context) {
        // version check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without a NotificationManager no channel is registered and the method returns
            // quietly.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }

            // An existing channel is reused and registered again with the current localized name,
            // so a changed string resource replaces the old name instead of adding a duplicate
            // channel.
            NotificationChannel messageChannel = manager.getNotificationChannel(CHANNEL_MESSAGE);
            if (messageChannel == null) {
                messageChannel = new NotificationChannel(CHANNEL_MESSAGE, context.getString(R.string.Message), NotificationManager.IMPORTANCE_HIGH);
            } else {
                messageChannel.setName(context.getString(R.string.Message));
                messageChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            }
            messageChannel.enableLights(true);
            messageChannel.enableVibration(true);
            messageChannel.setLightColor(ContextCompat.getColor(context, R.color.application_theme_color));
            // Message notifications use private lock-screen visibility, while the app channel
            // below is public; showNotification applies the same pair to the builder.
            messageChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(messageChannel);

            // Unlike the message channel, an existing app channel only has its name refreshed
            // here; its importance is not set again.
            NotificationChannel appChannel = manager.getNotificationChannel(CHANNEL_APP);
            if (appChannel == null)
                appChannel = new NotificationChannel(CHANNEL_APP, context.getString(R.string.tips), NotificationManager.IMPORTANCE_DEFAULT);
            else {
                appChannel.setName(context.getString(R.string.tips));
            }
            appChannel.enableLights(true);
            appChannel.enableVibration(true);
            appChannel.setLightColor(ContextCompat.getColor(context, R.color.application_theme_color));
            appChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(appChannel);
        }
    }

    /**
     * 展示模块推送消息
     *
     * @param notificationId 保证为不同值即可
     * @param tag            需要cancel下次修改的消息，需要用该tag
     */
    public static void showNotification(Context context, int notificationId, String tag, String channelId, NotificationCompat.Builder builder) {
        // The small icon always comes from getSmallIconRes, overriding any icon the caller put on
        // the builder.
        builder.setSmallIcon(getSmallIconRes());

        // Priority and visibility mirror the matching channel's settings, because builder priority
        // is what takes effect where channels do not exist.
        if (CHANNEL_MESSAGE.equals(channelId))
            builder.setPriority(NotificationCompat.PRIORITY_HIGH).setVisibility(Notification.VISIBILITY_PRIVATE);
        else if (CHANNEL_APP.equals(channelId))
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT).setVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        // The mapping is stored only for a non-empty tag, so a notification posted without one can
        // be removed only through its id or through cancelAllNotifications.
        if (!TextUtils.isEmpty(tag))
            saveNotificationId(tag, notificationId);
    }

    /**
     * Each id belongs to at most one tag: an old entry with the same id is dropped before the new
     * one is added, while one tag may collect several ids. For example, {"a=5","b=7"} saved with
     * ("c", 5) becomes {"b=7","c=5"}. An id of 0 is never recorded.
     */
    private static void saveNotificationId(String tag, int notificationId) {
        if (notificationId == 0 || TextUtils.isEmpty(tag))
            return;
        Storage storage = StorageProvider.get("user_sync_config");
        Set<String> set = storage.getStringSet("notification_tag_id");
        if (set == null)
            set = new HashSet<>();

        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            String string = iter.next();
            try {
                // An entry with no number after its first '=' throws here, and the catch below
                // deletes it, so malformed entries are pruned during each save.
                String[] array = string.split("=");
                int old_tag_id = Integer.valueOf(array[1]);
                if (old_tag_id == notificationId) {
                    iter.remove();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                //剔除非法元素
                iter.remove();
            }
        }
        set.add(String.format("%s=%d", tag, notificationId));
        // The whole set is written back, including the removals made by the loop.
        storage.putStringSet("notification_tag_id", set);
    }

    /**
     * Stored entries for the tag are removed while their ids are read, so calling this twice for
     * one tag cancels nothing the second time. A null or empty id list cancels nothing.
     */
    public static void cancelNotificationsByTag(Context context, String tag) {
        NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
        List<Integer> notificationIds = getNotificationIds(tag);
        if (!CollectionUtils.isCollectionEmpty(notificationIds)) {
            for (Integer id : notificationIds) {
                mgr.cancel(id);
            }
        }
    }

    /**
     * @param notificationId 不是tag，实际的system id
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
        mgr.cancel(notificationId);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
        mgr.cancelAll();
    }

    /**
     * Returns null for an empty tag or when nothing is stored. Otherwise it returns the ids of
     * every entry whose tag matches, and removes those entries along with any that fail to parse.
     * For example, {"a=1","a=2","b=3"} with tag "a" gives [1, 2] and leaves {"b=3"}.
     */
    private static List<Integer> getNotificationIds(String tag) {
        if (TextUtils.isEmpty(tag))
            return null;
        Storage storage = com.cybezo.storage.StorageProvider.get("user_sync_config");
        Set<String> set = storage.getStringSet("notification_tag_id");
        if (set == null)
            return null;
        List<Integer> ids = new ArrayList<>();
        try {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String task = iterator.next();
                try {
                    String[] split = task.split("=");
                    // The id is parsed before the tag is compared, so malformed entries are
                    // removed whatever their tag.
                    int notificationId = Integer.valueOf(split[1]);
                    String key = split[0];
                    if (tag.equals(key)) {
                        iterator.remove();
                        ids.add(notificationId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iterator.remove();
                }
            }
            return ids;
        } finally {
            // The trimmed set is written back in the finally block, so removals are saved even if
            // something after them throws.
            storage.putStringSet("notification_tag_id", set);
        }
    }

    /**
     * The counter starts from the default 0, so the first id is 1. An increment that reaches
     * Integer.MAX_VALUE wraps back to 1, which keeps ids produced here in 1..Integer.MAX_VALUE-1
     * and away from the 0 that saveNotificationId ignores.
     */
    public static int nextNotificationId() {
        Storage storage = StorageProvider.get("user_sync_config");
        int notifyNum = storage.getInt("notification_num", 0);
        notifyNum += 1;
        if (notifyNum >= Integer.MAX_VALUE) {
            notifyNum = 1;
        }
        storage.putInt("notification_num", notifyNum);
        return notifyNum;
    }

    /**
     * Builds the tag by appending tagId to the package name; for example, package
     * "com.example.app" with tagId 42 gives "com.example.app.42".
     */
    public static String getNotificationTag(Context context, Object tagId) {
        return context.getPackageName() + "." + tagId;
    }

    @DrawableRes
    private static int getSmallIconRes() {
        // Lollipop and later get a separate drawable; older versions use the regular icon.
        boolean upper_L = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return upper_L ? R.drawable.icon_lollipop : R.drawable.icon;
    }
}
