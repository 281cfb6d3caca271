package com.cybezo.base.actionbar;

import android.view.View;
import android.widget.TextView;

/**
 * A click on the action bar's title area, handed on with the bar's title text view.
 */
public abstract class ActionBarTitleClickHandler implements View.OnClickListener {
    private final ActionLayoutManager actionLayoutManager;

    public ActionBarTitleClickHandler(ActionLayoutManager actionLayoutManager) {
        this.actionLayoutManager = actionLayoutManager;
    }

    @Override
    public void onClick(View v) {
        onTitleClick(actionLayoutManager != null ? actionLayoutManager.getTitleView() : null, v);
    }

    /**
     * @param titleTextView the bar's title text, or null when the bar is gone
     * @param clickedView   the view that was tapped
     */
    public abstract void onTitleClick(TextView titleTextView, View clickedView);
}
