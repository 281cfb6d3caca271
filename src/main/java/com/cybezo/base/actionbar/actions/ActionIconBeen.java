/*
 * Holds the data for one action bar action: icon resource, numeric id, Action, title, and an
 * optional click listener that takes the place of the container's shared listener. Each
 * constructor chains into the five-argument one, which fills in a missing id.
 */
package com.cybezo.base.actionbar.actions;

import android.view.View;

public class ActionIconBeen {
    public int iconRes;
    public int actionId;
    public Action action;
    public String title;
    public View.OnClickListener clickListener;

    public ActionIconBeen(String title) {
        this(-1, -1, null, title);
    }

    public ActionIconBeen(int iconRes, String title) {
        this(iconRes, -1, null, title);
    }

    public ActionIconBeen(int iconRes, Action action, String title) {
        this(iconRes, -1, action, title, null);
    }

    public ActionIconBeen(int iconRes, int actionId, Action action, String title) {
        this(iconRes, actionId, action, title, null);
    }

    public ActionIconBeen(int iconRes, Action action, String title, View.OnClickListener listener) {
        this(iconRes, -1, action, title, listener);
    }

    public ActionIconBeen(int iconRes, int actionId, Action action, String title, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.actionId = actionId;
        this.action = action;
        // The shorter constructors pass -1 for no id, so ActionIconBeen(icon, action, title) ends
        // up with actionId equal to action.getId().
        if (this.actionId < 0 && action != null) {
            this.actionId = action.getId();
        }
        this.title = title;
        this.clickListener = listener;
    }
}
