package com.cybezo.service.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.imagechoose.ImageSelectedActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.service.R;
import com.cybezo.service.scan.qrd.CaptureFragment;

import java.util.ArrayList;

/**
 * Scanning screen that hosts a CaptureFragment. Its action bar button picks an image to decode
 * instead of using the camera.
 */
public class CybezoCaptureActivity extends BaseActivity {

    CaptureFragment captureFragment;
    private ActionLayoutManager actionLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_main);
        actionLayoutManager = new ActionLayoutManager(this, (ViewGroup) findViewById(R.id.actionbar_area));
        // The fragment must exist before the capture callback is set on it.
        initCaptureFragment();
        captureFragment.setCaptureCallback(new CybezoCaptureActivity$1(this));
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Built in onPostCreate, after the layout holding actionbar_area is in place.
        initActionBar();
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    @Override
    protected void onResume() {
        // Re-read before super.onResume, so the field points to the fragment the manager actually
        // holds, for example one restored after recreation.
        initCaptureFragment();
        super.onResume();
    }

    protected void initCaptureFragment() {
        // Looking the fragment up first keeps a restored instance and avoids adding a second one
        // into the container.
        captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (null == captureFragment) {
            captureFragment = new CaptureFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, captureFragment).commit();
        }
    }

    public boolean initActionBar() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                .title(getString(R.string.scan_title)).leftIcon(R.drawable.vector_action_back).rightText(getString(R.string.photo))
                .rightClickListener(new CybezoCaptureActivity$2(this)).showBack(true);
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            // 4100 is the request code the photo button uses to open the picker.
            if (requestCode == 4100) {
                ArrayList<UploadFileBeen> fileBeens = ImageSelectedActivity.getSelectedImages(data.getExtras());
                if (fileBeens != null && !fileBeens.isEmpty()) {
                    // Only the first selected image is decoded.
                    String path = fileBeens.get(0).getPath();
                    postDelayed2(new CybezoCaptureActivity$3(this, path), 0L);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return CybezoCaptureActivity.class.toString();
    }
}
