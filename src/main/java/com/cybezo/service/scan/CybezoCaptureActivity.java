/*
 * Scanner screen that hosts a CaptureFragment and turns a scanned or picked QR code into a
 * navigation. A camera scan and a successfully decoded picked image both reach
 * CaptureResultCallback, which dismisses the loading dialog and passes the text as a URI to the
 * router service. If routing succeeds the screen finishes; otherwise the fragment shows an error
 * tip. The action bar's photo button opens ImageSelectedActivity with request code 4100. The image
 * that comes back is decoded through DecodePickedImageTask and DecodeImageProcessable, and their
 * failure paths close the dialog and show their own tips. The nested helpers hold references back
 * to this activity and read its captureFragment field when they run.
 */
package com.cybezo.service.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.imagechoose.ImageSelectedActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.service.R;
import com.cybezo.service.router.IRouterService;
import com.cybezo.service.scan.qrd.CaptureFragment;
import com.cybezo.service.scan.qrd.OnCaptureCallback;

import java.util.ArrayList;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class CybezoCaptureActivity extends BaseActivity {

    /**
     * Package-private so the nested tasks can reach it. It is reassigned from the fragment manager
     * in onCreate and again in onResume.
     */
    CaptureFragment captureFragment;
    private ActionLayoutManager actionLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_main);
        // Must be created before onPostCreate, because initActionBar reaches it through
        // getActionLayoutManager.
        actionLayoutManager = new ActionLayoutManager(this, (ViewGroup) findViewById(R.id.actionbar_area));
        initCaptureFragment();
        // The callback is set on whichever fragment initCaptureFragment found or added, including
        // one restored by the fragment manager.
        captureFragment.setCaptureCallback(new CaptureResultCallback(this));
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initActionBar();
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    @Override
    protected void onResume() {
        // Refreshes captureFragment from the fragment manager, adding a fragment if none is
        // present, before the base resume runs.
        initCaptureFragment();
        super.onResume();
    }

    protected void initCaptureFragment() {
        // Looks the fragment up by its container id, so a restored instance is reused instead of a
        // second fragment being added.
        captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (null == captureFragment) {
            captureFragment = new CaptureFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, captureFragment).commit();
        }
    }

    /**
     * Sets the title, a back icon and a right-hand "photo" text button that opens the image
     * picker. It always returns true.
     */
    public boolean initActionBar() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                .title(getString(R.string.scan_title)).leftIcon(R.drawable.vector_action_back).rightText(getString(R.string.photo))
                .rightClickListener(new PhotoButtonClickListener(this)).showBack(true);
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with data are handled; 4100 is the request code
        // PhotoButtonClickListener uses to start the picker.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 4100) {
                ArrayList<UploadFileBeen> fileBeens = ImageSelectedActivity.getSelectedImages(data.getExtras());
                if (fileBeens != null && !fileBeens.isEmpty()) {
                    // Only the first selected image is used, which matches the single-selection
                    // request made to the picker.
                    String path = fileBeens.get(0).getPath();
                    postDelayed2(new DecodePickedImageTask(this, path), 0L);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        // Class.toString prefixes the name with "class ", so the page name reads "class
        // com.cybezo.service.scan.CybezoCaptureActivity".
        return CybezoCaptureActivity.class.toString();
    }

    /**
     * Capture callback of the scanner page. The result may arrive on a worker thread (a picked image
     * is decoded there), so the handling is posted to the main thread: the loading dialog of a picked
     * image is closed, then the text is routed.
     */
    static class CaptureResultCallback implements OnCaptureCallback {
        /**
         * Strong reference to the hosting activity, shared by the tasks that this callback
         * creates.
         */
        final CybezoCaptureActivity activity;

        CaptureResultCallback(CybezoCaptureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCaptureResult(String text, Bitmap barcode) {
            // The barcode bitmap is ignored; only the decoded text is routed.
            activity.postDelayed2(new DismissLoadingAndRouteTask(this, text), 0L);
        }
    }

    /**
     * Hands the scanned text to the router service registered at
     * "/router/service/FileRouterService" and acts on whether it could route it.
     */
    static class RouteScanResultTask
            implements Runnable
    {
        final CaptureResultCallback callback;
        final String content;

        RouteScanResultTask(CaptureResultCallback callback, String content)
        {
            this.callback = callback;
            this.content = content;
        }

        @Override
        public void run()
        {
            // The text is always parsed as a URI; routeUri decides whether it is handled.
            if (((IRouterService)ARouter.getInstance().build("/router/service/FileRouterService").navigation()).routeUri(this.callback.activity, Uri.parse(this.content)))
            {
                // A successful route ends the scanner, and the return skips the error tip.
                this.callback.activity.supportFinishAfterTransition();
                return;
            }
            // When the route fails the activity stays open, so the user can try again.
            this.callback.activity.captureFragment.showErrorTips(this.callback.activity.getString(R.string.cannot_decode_qrrecord));
        }
    }

    /**
     * On the main thread: closes the loading dialog shown while a picked image is decoded, then routes
     * the decoded text.
     */
    static class DismissLoadingAndRouteTask implements Runnable {
        final CaptureResultCallback callback;
        final String content;

        DismissLoadingAndRouteTask(CaptureResultCallback callback, String content) {
            this.callback = callback;
            this.content = content;
        }

        @Override
        public void run() {
            // Runs before routing, so the dialog is closed whether routing then finishes the
            // activity or shows an error.
            LoadingBuilder.dismiss(callback.activity.getSupportFragmentManager());
            // The routing task runs directly on the current thread instead of being posted again.
            new RouteScanResultTask(callback, content).run();
        }
    }

    static class PhotoButtonClickListener
            implements View.OnClickListener
    {
        final CybezoCaptureActivity activity;

        PhotoButtonClickListener(CybezoCaptureActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(this.activity, ImageSelectedActivity.class);
            // Asks the picker for a single image and sets the text of its confirm button.
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
            intent.putExtra("confirmText", this.activity.getString(R.string.ok));
            // The request code 4100 must match the check in onActivityResult, or the picked image
            // is ignored.
            this.activity.startActivityForResult(intent, 4100);
            // Applies the bottom-in transition to the picker launch that was just started.
            CybezoAnimationUtils.transitionBottomIn(this.activity);
        }
    }

    /**
     * Decodes a QR code from a picked image: shows a loading dialog and runs the decoding off the
     * main thread. The dialog is closed by the capture callback on success and by the task on failure.
     */
    static class DecodePickedImageTask implements Runnable {
        final CybezoCaptureActivity activity;
        final String path;

        DecodePickedImageTask(CybezoCaptureActivity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        public void run() {
            // The dialog cannot be cancelled, so it stays up until one of the decode outcomes
            // dismisses it.
            LoadingBuilder.builder()
                    .message(activity.getString(R.string.please_wait_with_ending))
                    .cancelable(false)
                    .build()
                    .show(activity.getSupportFragmentManager());
            // Hands the decoding to TaskBuilder; this run method returns without waiting for the
            // result.
            TaskBuilder.getInstance().execute(new DecodeImageProcessable(this));
        }
    }

    /**
     * Background step of the picked-image decode. The result of decodeImagePath tells whether a
     * code was found. On true nothing is done here, since the capture callback then dismisses the
     * dialog and routes. On false the dialog is dismissed and a cannot-decode tip is shown, and an
     * exception goes to DecodeErrorTipTask instead.
     */
    static class DecodeImageProcessable extends BaseProcessable<Boolean> {
        final DecodePickedImageTask task;

        DecodeImageProcessable(DecodePickedImageTask task) {
            this.task = task;
        }

        @Override
        protected Boolean process(ProcessParam param) throws Exception {
            // Reads captureFragment when the task runs, not when the task was created.
            return this.task.activity.captureFragment.decodeImagePath(this.task.path);
        }

        @Override
        protected void onResult(ProcessParam param, @NonNull final Boolean result) {
            // Null is rejected explicitly even though the parameter is marked @NonNull.
            if (result == null) {
                throw new NullPointerException("result");
            } else {
                // The dialog and the error tip are changed through runOnUiThread.
                this.task.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!result.booleanValue()) {
                            LoadingBuilder.dismiss(task.activity.getSupportFragmentManager());
                            task.activity.captureFragment.showErrorTips(task.activity.getString(R.string.cannot_decode_qrdcord));
                        }
                    }
                });
            }
        }

        @Override
        protected void onError(Exception e) {
            // A thrown exception shows a different tip from a plain false result.
            this.task.activity.runOnUiThread(new DecodeErrorTipTask(this));
        }
    }

    static class DecodeErrorTipTask
            implements Runnable
    {
        final DecodeImageProcessable processable;

        DecodeErrorTipTask(DecodeImageProcessable processable)
        {
            this.processable = processable;
        }

        @Override
        public void run()
        {
            // Closes the dialog that DecodePickedImageTask opened before showing the no-valid-code
            // tip.
            LoadingBuilder.dismiss(this.processable.task.activity.getSupportFragmentManager());
            this.processable.task.activity.captureFragment.showErrorTips(this.processable.task.activity.getString(R.string.no_invalid_qrdcord));
        }
    }
}
