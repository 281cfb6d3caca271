package com.cybezo.service.scan;

import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.service.R;
import com.cybezo.service.router.IRouterService;

/**
 * Hands the scanned text to the file router as a URI. If routing succeeds the scanner closes;
 * otherwise an error tip is shown on the scanner.
 */
class CybezoCaptureActivity$1$1
        implements Runnable
{
    final CybezoCaptureActivity$1 outer;
    final String content;

    CybezoCaptureActivity$1$1(CybezoCaptureActivity$1 outer, String content)
    {
        this.outer = outer;
        this.content = content;
    }

    @Override
    public void run()
    {
        if (((IRouterService)ARouter.getInstance().build("/router/service/FileRouterService").navigation()).routeUri(this.outer.activity, Uri.parse(this.content)))
        {
            this.outer.activity.supportFinishAfterTransition();
            return;
        }
        this.outer.activity.captureFragment.showErrorTips(this.outer.activity.getString(R.string.cannot_decode_qrrecord));
    }
}
