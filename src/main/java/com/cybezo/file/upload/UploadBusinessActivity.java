/*
 * Collects the three things an upload needs (target space location, files and upload type), asks
 * the user for whichever is missing, and then hands the upload to FileUploadPresenter. Intent
 * extras fill the fields first, and dispatchUpload then runs. That opens the file picker or folder
 * selector until files and location are both present. Picker and selector results come back
 * through the handler callbacks, which store them and call dispatchUpload again. The presenter
 * must exist before the first dispatch, because those callbacks and onActivityResult both go
 * through it.
 */
package com.cybezo.file.upload;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.file.R;
import com.cybezo.file.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.space.SpaceLocation;

import java.util.ArrayList;

public class UploadBusinessActivity extends BaseActivity {

    /**
     * Shared state written by the argument callback and both picker callbacks; null means that
     * part has not been chosen yet.
     */
    SpaceLocation spaceLocation;
    ArrayList<UploadFileBeen> uploadFiles;
    UploadType uploadType;
    private FileUploadPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picker results fill in what was missing and dispatch again.
        presenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onFilesPicked(ArrayList<UploadFileBeen> files) {
                uploadFiles = files;
                dispatchUpload(spaceLocation, uploadFiles, uploadType);
            }

            @Override
            public void onFolderSelected(SpaceLocation location) {
                spaceLocation = location;
                dispatchUpload(spaceLocation, uploadFiles, uploadType);
            }
        });

        // Null extras leave all fields null, so dispatchUpload then throws for the missing
        // uploadType.
        FileUploadPresenter.readBundleArguments(getIntent().getExtras(), new FileUploadPresenter.BundleInitCallback() {
            @Override
            public void onArgumentsParsed(SpaceLocation location, ArrayList<UploadFileBeen> selected, UploadType type) {
                spaceLocation = location;
                uploadFiles = selected;
                uploadType = type;
            }
        });

        dispatchUpload(spaceLocation, uploadFiles, uploadType);
    }

    /**
     * Checks run in a fixed order: type, then files, then location, so the user picks files before
     * a folder. The picker button reads "next" while a location is still missing and "done"
     * otherwise.
     */
    protected void dispatchUpload(SpaceLocation spaceLocation, ArrayList<UploadFileBeen> files, UploadType uploadType) {
        if (uploadType == null)
            throw new NullPointerException("no uploadType set");
        if (files == null || files.isEmpty()) {
            FileUploadPresenter.openPicker(this, spaceLocation == null ? R.string.next : R.string.done, uploadType);
            return;
        }

        if (spaceLocation == null) {//选择界面
            // The picked folder comes back through onFolderSelected.
            FileUploadPresenter.openFolderSelect(this, false);
            return;
        }
        //需要支持空间跳转
        if (uploadType.equals(UploadType.external_single) || uploadType.equals(UploadType.external_multiple)) {
            Bundle param = new Bundle();
            param.putSerializable("spaceLocation", spaceLocation);
            param.putBoolean("load_from_path", true);
            ARouter.getInstance().build("/cybezo/activity/MainActivity").with(param).navigation(this);
        }
        presenter.uploadFiles(spaceLocation, files);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the presenter returns false for a result, the activity finishes instead of staying
        // open with nothing to show.
        if (!presenter.onActivityResult(requestCode, resultCode, data))
            finish();
    }

    @Override
    public String getPageName() {
        // Class.toString gives "class " followed by the fully qualified name, so that is the page
        // name reported.
        return UploadBusinessActivity.class.toString();
    }
}
