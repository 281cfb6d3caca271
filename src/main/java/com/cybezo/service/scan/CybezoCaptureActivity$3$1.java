package com.cybezo.service.scan;

import android.support.annotation.NonNull;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.service.R;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Decodes the picked image path off the UI thread through the capture fragment.
 */
class CybezoCaptureActivity$3$1 extends BaseProcessable<Boolean> {
    final CybezoCaptureActivity$3 outer;

    CybezoCaptureActivity$3$1(CybezoCaptureActivity$3 outer) {
        this.outer = outer;
    }

    @Override
    protected Boolean process(ProcessParam param) throws Exception {
        return this.outer.activity.captureFragment.decodeImagePath(this.outer.path);
    }

    @Override
    protected void onResult(ProcessParam param, @NonNull final Boolean result) {
        // A null result breaks the non-null contract and is thrown, not treated as a failed
        // decode.
        if (result == null) {
            throw new NullPointerException("result");
        } else {
            // Views are touched only through runOnUiThread, whatever thread delivers the result.
            // Only a false result dismisses the loading dialog and shows the tip; true does
            // nothing here.
            this.outer.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!result.booleanValue()) {
                        LoadingBuilder.dismiss(outer.activity.getSupportFragmentManager());
                        outer.activity.captureFragment.showErrorTips(outer.activity.getString(R.string.cannot_decode_qrdcord));
                    }
                }
            });
        }
    }

    @Override
    protected void onError(Exception e) {
        this.outer.activity.runOnUiThread(new CybezoCaptureActivity$3$1$2(this));
    }
}
