package com.cybezo.service.scan;

import android.content.Intent;
import android.view.View;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.imagechoose.ImageSelectedActivity;
import com.cybezo.service.R;

/**
 * Photo button. Opens the image picker for a single image with request code 4100, which the
 * activity's onActivityResult handles, then plays the bottom-in transition.
 */
class CybezoCaptureActivity$2
        implements View.OnClickListener
{
    final CybezoCaptureActivity activity;

    CybezoCaptureActivity$2(CybezoCaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(this.activity, ImageSelectedActivity.class);
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        intent.putExtra("confirmText", this.activity.getString(R.string.ok));
        this.activity.startActivityForResult(intent, 4100);
        CybezoAnimationUtils.transitionBottomIn(this.activity);
    }
}
