package com.cybezo.base.dialog.bottomsliding.listener;

import android.view.View;

/**
 * Click on the confirm row of a sliding menu.
 */
public interface OnConfirmClickedListener {
    void onConfirmClicked(View view);
}
