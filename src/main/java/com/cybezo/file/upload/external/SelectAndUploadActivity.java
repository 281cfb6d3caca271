/*
 * Sets a bare FrameLayout as the whole screen and adds SelectAndUploadFragment to it once, giving
 * the fragment a copy of the launching intent's extras as its arguments.
 */
package com.cybezo.file.upload.external;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.file.R;

/**
 * Hosts SelectAndUploadFragment (with its own action bar), handing it the intent's extras: the
 * selected files and upload type (FileUploadPresenter.buildUploadArguments), and "CAN_BACK".
 */
public class SelectAndUploadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // Only on a fresh start: after recreation the fragment manager restores the fragment under
        // R.id.container itself, and adding another would stack a second copy over it.
        if (savedInstanceState == null) {
            SelectAndUploadFragment fragment = new SelectAndUploadFragment();
            Bundle arguments = getIntent().getExtras();
            // A copy of the extras, or an empty Bundle when the intent has none, so the fragment
            // never gets null arguments.
            fragment.setArguments(arguments != null ? new Bundle(arguments) : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, SelectAndUploadFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void finish() {
        // The exit transition runs right after super.finish(), so each finish() of this page
        // leaves with the bottom-out animation.
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return SelectAndUploadActivity.class.getSimpleName();
    }
}
