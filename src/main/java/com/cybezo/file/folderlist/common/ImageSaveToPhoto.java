/*
 * Saves one image file to the photo album. onCreate reads a FileItem from the "ItemInfo" extra;
 * the first window focus shows a loading dialog and, 200 ms later, starts a preview load to get a
 * local copy of the file. A successful preview triggers the album save on an io thread, and its
 * result, like a preview error, replaces the dialog on the main thread with a success or error
 * message. Dismissing any of these dialogs finishes the activity with a fade, and back presses are
 * ignored. The nested static classes each keep their creator as parent, so the activity is reached
 * by walking up the parents.
 */
package com.cybezo.file.folderlist.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.file.R;
import com.cybezo.io.preview.PreviewHelper;
import com.cybezo.io.preview.PreviewListener;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.preview.Representation;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ImageSaveToPhoto
        extends BaseActivity {
    /**
     * Used for the preview request, for cancelling it, and as the name of the saved picture.
     */
    FileItem fileItem;
    /**
     * Window focus can change many times; this flag lets only the first gain of focus start the
     * save.
     */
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
        if ((hasFocus) && (!this.focusHandled)) {
            this.focusHandled = true;
            // Posting to the main thread's queue runs saveToPhoto after this focus callback has
            // returned.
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
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the loading dialog stops any preview still running for this file
                // before the activity closes.
                PreviewHelper.instance.cancelPreview(ImageSaveToPhoto.this.fileItem);
                ImageSaveToPhoto.this.finishAfterSave();
            }
        }).build().show(getSupportFragmentManager());
        // The preview starts only after the dialog has been asked to show, 200 ms later.
        postDelayed2(new StartPreviewForSaveTask(this), 200L);
    }

    /**
     * Every dismiss path ends here, replacing the default exit animation with a fade.
     */
    final void finishAfterSave() {
        supportFinishAfterTransition();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key press is dropped so the save cannot be interrupted.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Only the key-down is dropped; the key-up still reaches super, and onBackPressed does
            // nothing anyway.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Left empty so that a back press from any route cannot close the activity mid-save.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Starts fetching the activity's file through the preview pipeline; SavePreviewListener hears the
     * outcome.
     */
    static class StartPreviewForSaveTask implements Runnable {
        /**
         * Read by every later task in the chain by walking the parent fields.
         */
        final ImageSaveToPhoto activity;

        StartPreviewForSaveTask(ImageSaveToPhoto activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            PreviewHelper.instance.startPreview(new LoadPreviewRequest.Builder(this.activity.fileItem).build(),
                    new SavePreviewListener(this));
        }
    }

    /**
     * Hears the preview of the file to save. A ready local file is saved by SaveToAlbumTask, a
     * failure is shown by ShowPreviewErrorTask; both run on the main thread. A cancel needs nothing
     * here: it comes from dismissing the loading dialog, which already closes the activity.
     */
    static class SavePreviewListener implements PreviewListener {
        final StartPreviewForSaveTask parent;

        SavePreviewListener(StartPreviewForSaveTask parent) {
            this.parent = parent;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onRepresentation(Representation representation) {
        }

        @Override
        public void onSuccess(PreviewParams previewParams) {
            // The save is started from the main thread; the Observable in SaveToAlbumTask then
            // moves the file work to an io thread.
            this.parent.activity.runOnUiThread(new SaveToAlbumTask(this, previewParams));
        }

        @Override
        public void onError(Exception error) {
            this.parent.activity.runOnUiThread(new ShowPreviewErrorTask(this, error));
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Turns the loading dialog into an error dialog for a failed preview; the activity closes when it
     * goes away.
     */
    static class ShowPreviewErrorTask implements Runnable {
        final SavePreviewListener parent;
        final Exception error;

        ShowPreviewErrorTask(SavePreviewListener parent, Exception error) {
            this.parent = parent;
            this.error = error;
        }

        @Override
        public void run() {
            ImageSaveToPhoto activity = this.parent.parent.activity;
            // A null error or one without a message falls back to the generic preview_fail text.
            String message = this.error == null ? null : this.error.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = activity.getString(R.string.preview_fail);
            }
            // Shown under the loading dialog's tag, so the loading dialog itself takes the error type and
            // this dismiss listener.
            LoadingBuilder.builder().message(message).type(LoadingBuilder.Type.error)
                    .dismissListener(new PreviewErrorDismissListener(this)).build().show(activity.getSupportFragmentManager());
        }
    }

    /**
     * Reaches the activity through ShowPreviewErrorTask, SavePreviewListener and
     * StartPreviewForSaveTask.
     */
    static class PreviewErrorDismissListener implements DialogInterface.OnDismissListener {
        final ShowPreviewErrorTask parent;

        PreviewErrorDismissListener(ShowPreviewErrorTask parent) {
            this.parent = parent;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            this.parent.parent.parent.activity.finishAfterSave();
        }
    }

    /**
     * Runs the photo-album save for params; the result goes to SaveResultObserver.
     */
    static class SaveToAlbumTask implements Runnable {
        final SavePreviewListener parent;
        final PreviewParams params;

        SaveToAlbumTask(SavePreviewListener parent, PreviewParams params) {
            this.parent = parent;
            this.params = params;
        }

        @Override
        public void run() {
            // subscribeOn keeps the file copy off the main thread, and observeOn brings the result
            // back there so the dialogs can be shown.
            Observable.create(new SavePictureOnSubscribe(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SaveResultObserver(this));
        }
    }

    /**
     * Shows the outcome of the photo-album save in the loading dialog (success or the error's message);
     * the activity closes when that dialog goes away.
     */
    static class SaveResultObserver implements Observer<Boolean> {
        final SaveToAlbumTask parent;

        SaveResultObserver(SaveToAlbumTask parent) {
            this.parent = parent;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Boolean saved) {
            ImageSaveToPhoto activity = this.parent.parent.parent.activity;
            LoadingBuilder.builder().message(activity.getString(R.string.save_success)).type(LoadingBuilder.Type.success)
                    .dismissListener(new SaveResultDismissListener(this)).build().show(activity.getSupportFragmentManager());
        }

        @Override
        public void onError(Throwable e) {
            ImageSaveToPhoto activity = this.parent.parent.parent.activity;
            // A message that is null or empty falls back to the generic failure text.
            String message = e.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = activity.getString(R.string.failure);
            }
            LoadingBuilder.builder().message(message).type(LoadingBuilder.Type.error)
                    .dismissListener(new SaveResultDismissListener(this)).build().show(activity.getSupportFragmentManager());
        }

        /**
         * SavePictureOnSubscribe never calls onComplete, so the outcome is decided by onNext or
         * onError alone.
         */
        @Override
        public void onComplete() {
        }
    }

    static class SaveResultDismissListener implements DialogInterface.OnDismissListener {
        final SaveResultObserver parent;

        SaveResultDismissListener(SaveResultObserver parent) {
            this.parent = parent;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Four parents up: SaveResultObserver, SaveToAlbumTask, SavePreviewListener,
            // StartPreviewForSaveTask, then the activity.
            this.parent.parent.parent.parent.activity.finishAfterSave();
        }
    }

    /**
     * Runs on the io thread; an exception thrown from subscribe reaches SaveResultObserver.onError
     * through Observable.create.
     */
    static class SavePictureOnSubscribe implements ObservableOnSubscribe<Boolean> {
        final SaveToAlbumTask parent;

        SavePictureOnSubscribe(SaveToAlbumTask parent) {
            this.parent = parent;
        }

        @Override
        public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
            // Copies the preview's local file into the album under the item's own name.
            CybezoFileCache.savePictureToPhoto(this.parent.parent.parent.activity.getContext(), this.parent.params.getLocalPath(), this.parent.parent.parent.activity.fileItem.getName());
            // A single true is emitted only after savePictureToPhoto returns without throwing.
            emitter.onNext(Boolean.valueOf(true));
        }
    }
}
