/*
 * Callback for when the action layout switches ACTIONMODE.
 */
package com.cybezo.base.actionbar.listener;

import com.cybezo.base.actionbar.ActionLayoutManager;

public interface OnActionbarSearchStateListener {
    void onActionModeChanged(ActionLayoutManager.ACTIONMODE mode);
}
