package com.cybezo.base.dialog.bottomsliding.listener;

import android.view.View;

/**
 * Click on the cancel row of a sliding menu.
 */
public interface OnCancelClickedListener {
    void onCancelClicked(View view);
}
