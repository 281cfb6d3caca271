package com.cybezo.base.actionbar;

import android.view.View;

/**
 * Clicks on the left (back) and right buttons of an action bar set up by ActionBarHelperNew.
 */
public interface ActionBarButtonClick {
    void onLeftClick(View v);

    void onRightClick(View v);
}
