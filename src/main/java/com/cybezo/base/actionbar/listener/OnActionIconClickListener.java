package com.cybezo.base.actionbar.listener;

import android.view.View;

import com.cybezo.base.actionbar.actions.ActionIconBeen;

/**
 * Click on an icon action of the action bar (also the entries of its overflow menu).
 */
public interface OnActionIconClickListener {
    void onActionIconClick(View view, ActionIconBeen action);
}
