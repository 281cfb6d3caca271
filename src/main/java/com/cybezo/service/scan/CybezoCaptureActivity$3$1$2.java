package com.cybezo.service.scan;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.service.R;

/**
 * Runs on the UI thread when decoding throws. It dismisses the loading dialog before showing the
 * error tip.
 */
class CybezoCaptureActivity$3$1$2
        implements Runnable
{
    final CybezoCaptureActivity$3$1 parent;

    CybezoCaptureActivity$3$1$2(CybezoCaptureActivity$3$1 parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        LoadingBuilder.dismiss(this.parent.outer.activity.getSupportFragmentManager());
        this.parent.outer.activity.captureFragment.showErrorTips(this.parent.outer.activity.getString(R.string.no_invalid_qrdcord));
    }
}
