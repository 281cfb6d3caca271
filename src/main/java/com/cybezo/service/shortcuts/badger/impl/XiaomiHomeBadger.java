package com.cybezo.service.shortcuts.badger.impl;

import android.content.Context;
import android.content.Intent;

import com.cybezo.service.shortcuts.badger.ShortcutBadger;

/**
 * Badge for the MIUI home screen, which reads the count from a broadcast naming the app's launch
 * activity.
 */
public class XiaomiHomeBadger extends ShortcutBadger {
    private static final String ACTION_MESSAGE_UPDATE = "android.intent.action.APPLICATION_MESSAGE_UPDATE";
    private static final String EXTRA_COMPONENT = "android.intent.extra.update_application_component_name";
    private static final String EXTRA_MESSAGE = "android.intent.extra.update_application_message_text";

    public XiaomiHomeBadger(Context context) {
        super(context);
    }

    /**
     * The component is "package/.ShortClassName"; an empty text clears the badge, so 0 sends "".
     */
    @Override
    protected void setBadgeCount(int count) {
        Intent intent = new Intent(ACTION_MESSAGE_UPDATE);
        intent.putExtra(EXTRA_COMPONENT, getPackageName() + "/" + getLauncherShortClassName());
        intent.putExtra(EXTRA_MESSAGE, count > 0 ? String.valueOf(count) : "");
        context.sendBroadcast(intent);
    }
}
