/*
 * Hosts a document-scanning flow whose fragments ScanDataManager places in the activity's content
 * view. The auto-scan mode is read from and written back to the "user_config" store. When a PDF is
 * produced, it is uploaded through FileUploadPresenter to the location passed in the intent, or
 * handed to a folder-pick activity when none was given. Back presses ask for confirmation while
 * scanned pages exist, and the scan cache directory is deleted when the activity is destroyed.
 */
package com.cybezo.file.upload;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.cv.DocumentScan;
import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.fragment.BaseScanFragment;
import com.cybezo.cv.tools.FileUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.storage.StorageProvider;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ScanUploadActivity extends BaseActivity implements ScanDataInterface, Observer {
    private static final String KEY_AUTO_MODE = "document_scan_auto_mode";
    private ScanDataManager scanManager;
    /**
     * Fragments are attached into the content view, and onBackPressed looks up the current
     * fragment by the same id.
     */
    int containerId = android.R.id.content;
    private SpaceLocation targetLocation;

    @Override
    public String getPageName() {
        return ScanUploadActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Auto mode defaults to true when nothing has been stored yet; changes are saved in
        // update.
        scanManager = new ScanDataManager(StorageProvider.get("user_config").getBoolean(KEY_AUTO_MODE, true));
        scanManager.attach(getSupportFragmentManager(), containerId);
        scanManager.addObserver(this);
        // May be null, which sends the finished PDF to folder selection instead of a direct
        // upload.
        targetLocation = (SpaceLocation) getIntent().getSerializableExtra(FileUploadPresenter.EXTRA_SPACE_LOCATION);
        DocumentScan.setup(SystemHelper.getDeviceConfig(this));
        DocumentScan.init(this, CybezoFileCache.getDocumentScanCache(), 25, new DocumentScan.Callback() {
            @Override
            public void onResult(String cachePath, Exception e) {
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Scanning starts only after creation completes, and the toast reports the mode as
        // currently stored.
        scanManager.start();
        showMessage(getString(StorageProvider.get("user_config").getBoolean(KEY_AUTO_MODE, true) ? R.string.current_mode_is_auto : R.string.current_mode_is_manual));
    }

    @Override
    public void onPdfCreated(String file) {
        AnalysisManager.trackEvent(getContext(), EventType.Document_scan_pdf_create_success);
        final ArrayList<UploadFileBeen> uploadFiles = new ArrayList();
        uploadFiles.add(new UploadFileBeen(file));
        if (targetLocation == null) {
            // With no target location, the folder picker is started from a posted Runnable with
            // zero delay rather than directly inside this callback.
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    FilePickFolderActivity.startFolderForResult(getContext(), uploadFiles);
                }
            }, 0);
        } else {
            // The presenter gets no handler, so the default no-op handler is used. uploadFiles may
            // show the mobile-data dialog, and it finishes this activity once uploads are queued.
            new FileUploadPresenter(this, null).uploadFiles(targetLocation, uploadFiles);
        }
    }

    @Override
    public ScanDataManager getScanDataManager() {
        return this.scanManager;
    }

    @Override
    public void showLoading(boolean isShow, String msg) {
        if (isShow) {
            LoadingBuilder.builder()
                    .message(msg)
                    .cancelable(false)
                    .build()
                    .show(getSupportFragmentManager());
        } else {
            LoadingBuilder.dismiss(getSupportFragmentManager());
        }
    }

    @Override
    public void showMessage(String msg) {
        MessageToast.showText(this, msg);
    }

    @Override
    public void onCameraError(Exception e) {
        SimpleDialogBuilder.builder()
                .positiveText(getString(R.string.know))
                .message(getString(R.string.zxing_msg_camera_framework_bug))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button closes the whole scan page after a camera error.
                        finish();
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "camera_framework_bug");
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(containerId);
        // The current scan fragment gets the first chance to consume the back press.
        if (currentFragment instanceof BaseScanFragment && ((BaseScanFragment) currentFragment).handleBackPressed()) {
            return;
        }
        // Confirmation is needed only when pages exist and no fragment back stack entry would be
        // popped. Leaving leads to onDestroy, which deletes the scan cache.
        if (scanManager.getPageCount() > 0 && getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            SimpleDialogBuilder.builder()
                    .message(getString(R.string.sure_exit_delete_pictures))
                    .positiveText(getString(R.string.exit_scan))
                    .negativeText(getString(R.string.not_now))
                    .clickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ScanUploadActivity.super.onBackPressed();
                            }
                        }
                    })
                    .build()
                    .show(getSupportFragmentManager(), "cancel_dialog");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied on every finish, including the one after a camera error.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the scan cache directory each time the activity is destroyed.
        FileUtils.deleteDir(FileUtils.getScanCacheDir(this));
    }

    @Override
    public void update(Observable o, Object arg) {
        if ("auto_scan_changed".equals(arg)) {
            // Only the auto-scan change notification is acted on; the new mode is saved so the
            // next launch starts in it.
            StorageProvider.get("user_config").putBoolean(KEY_AUTO_MODE, scanManager.isAutoScan());
        }
    }
}
