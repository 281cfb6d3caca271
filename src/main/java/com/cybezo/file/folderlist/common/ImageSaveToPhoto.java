package com.cybezo.file.folderlist.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.file.R;
import com.cybezo.io.preview.PreviewHelper;
import com.cybezo.model.item.FileItem;

/**
 * Shows a loading dialog, saves the file to the photo album, then finishes. Back is blocked while
 * this runs.
 */
public class ImageSaveToPhoto
        extends BaseActivity {
    FileItem fileItem;
    private boolean focusHandled = false;

    @Override
    public String getPageName() {
        return ImageSaveToPhoto.class.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fileItem = ((FileItem) getIntent().getSerializableExtra("ItemInfo"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag makes the save start only once, on the first time the window gains focus.
        if ((hasFocus) && (!this.focusHandled)) {
            this.focusHandled = true;
            // Posting defers the save until this focus callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ImageSaveToPhoto.this.saveToPhoto();
                }
            });
        }
    }

    final void saveToPhoto() {
        LoadingBuilder.builder().message(getString(R.string.image_saving_to_photo_album)).type(LoadingBuilder.Type.loading).dismissListener(new DialogInterface.OnDismissListener() {
            // Any dismissal cancels the preview of this file and closes the activity.
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreviewHelper.instance.cancelPreview(ImageSaveToPhoto.this.fileItem);
                ImageSaveToPhoto.this.finishAfterSave();
            }
        }).build().show(getSupportFragmentManager());
        // The save work starts 200 ms after the dialog is shown.
        postDelayed2(new ImageSaveToPhoto$3(this), 200L);
    }

    final void finishAfterSave() {
        supportFinishAfterTransition();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key press is dropped so the save cannot be interrupted.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
    }
}
