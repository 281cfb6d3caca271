package com.cybezo.base.actionbar;

import android.view.View;

import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.framework.BasePageInterface;

/**
 * Shortcuts for pages whose action bar is only a title and a back button.
 */
public class ActionBarHelperNew {

    private ActionBarHelperNew() {
    }

    /**
     * Title and, with showBack, a back button that does the activity's back press.
     */
    public static void setupActionBar(BasePageInterface page, String title, boolean showBack) {
        setupActionBar(page, title, showBack, null);
    }

    /**
     * Title and, with showBack, a back button reported to click.onLeftClick; the right button
     * (none is shown) goes to click.onRightClick. Nothing happens on a page without an action bar.
     */
    public static void setupActionBar(BasePageInterface page, String title, boolean showBack, final ActionBarButtonClick click) {
        ActionLayoutManager manager = page != null ? page.getActionLayoutManager() : null;
        if (manager == null) {
            return;
        }
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().title(title).showBack(showBack);
        if (click != null) {
            builder.leftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.onLeftClick(v);
                }
            }).rightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.onRightClick(v);
                }
            });
        }
        manager.setParams(builder.build());
    }

    /**
     * Shows or hides the icon of action on the page's action bar.
     */
    public static void updateAction(BasePageInterface page, Action action, boolean visible) {
        ActionLayoutManager manager = page != null ? page.getActionLayoutManager() : null;
        if (manager != null) {
            manager.setActionVisible(action, visible);
        }
    }
}
