/*
 * Hosts the file picker, owns the selection that its stacked folder pages share, and returns the
 * chosen files to the caller. Callers build the launch intent with createIntent, which sets
 * whether several files may be picked, the limit, the mode and the confirm label. onCreate reads
 * these back with defaults and configures the SelectManager. Each change to the selection rebuilds
 * the action bar, so the confirm button stays enabled only while something is selected. Confirming
 * wraps each selected path in an UploadFileBeen and returns the list under
 * EXTRA_ITEM_SELECTED_FILE, and getSelectedFiles reads it back from the result bundle.
 */
package com.cybezo.file.filepicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.select.SelectCallBack;
import com.cybezo.base.framework.select.SelectManageInterface;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.file.R;
import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends BaseActionBarActivity implements SelectManageInterface {
    private boolean allowMultiple;
    private FilePicker.Mode mode;
    @StringRes
    private int confirmTextRes;
    /**
     * Handed to the folder pages through getSelectManager, so it keeps selected absolute paths
     * across every directory the user visits.
     */
    private SelectManager<String> selectManager = new SelectManager<>();

    /**
     * The left button only goes back and sets no result.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener submitListener = new SubmitClickListener(this);

    public void submitSelection() {
        ArrayList<String> list = selectManager.getSelectedList(true);
        // When nothing is selected no result is set, so the caller receives the default canceled
        // result.
        if (!CollectionUtils.isCollectionEmpty(list)) {
            ArrayList<UploadFileBeen> files = new ArrayList<>();
            for (String path : list) {
                files.add(new UploadFileBeen(path));
            }
            // The list travels as a Serializable extra, so UploadFileBeen must stay serializable.
            Intent data = new Intent();
            putSelectedFiles(files, data);
            setResult(RESULT_OK, data);
        }
        supportFinishAfterTransition();
    }

    private Intent putSelectedFiles(ArrayList<UploadFileBeen> files, Intent data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FilePicker.EXTRA_ITEM_SELECTED_FILE, files);
        data.putExtras(bundle);
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        allowMultiple = intent.getBooleanExtra(FilePicker.EXTRA_ALLOW_MULTIPLE, false);
        // A missing mode extra falls back to all.
        mode = (FilePicker.Mode) intent.getSerializableExtra(FilePicker.EXTRA_MODE);
        if (mode == null) {
            mode = FilePicker.Mode.all;
        }
        // When no label is given, the confirm button reads R.string.done.
        confirmTextRes = intent.getIntExtra(FilePicker.EXTRA_CONFIRM_TEXT_RES, R.string.done);
        int maxSize = intent.getIntExtra(FilePicker.EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        // Single-pick launches pass 0 as the max count. Multi-pick launches without a size extra
        // get Integer.MAX_VALUE.
        selectManager.setMaxCount(allowMultiple ? maxSize : 0);
        selectManager.setSelectCallback(new SelectCallBack() {
            @Override
            public void onSelectStart() {
            }

            @Override
            public void onSelectChanged(List selected) {
                initActionContent();
            }
        });
        // The stack fragment is added only on first creation. After recreation the fragment
        // manager restores it, and adding it again would put a second copy into the content view.
        if (savedInstanceState == null) {
            FilePickerStackFragment fragment = new FilePickerStackFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean initActionContent() {
        int selectCount = selectManager.getSelectedCount();
        // The right button is enabled and undimmed only while at least one path is selected. For
        // example, 0 selected gives a disabled, dimmed button.
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder()
                .title(getString(R.string.select_file))
                .showBack(true)
                .leftClickListener(confirmListener)
                .rightText(getString(confirmTextRes))
                .rightEnabled(selectCount > 0)
                .rightDimmed(selectCount <= 0)
                .rightClickListener(submitListener)
                .build());
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the bottom-out transition is applied whenever the activity
        // closes through finish.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return FilePickerActivity.class.toString();
    }

    /**
     * confirmTextRes may be null. In that case no extra is written, and onCreate uses the done
     * label.
     */
    public static Intent createIntent(Context context, boolean allowMultiple, int maxSize, FilePicker.Mode mode, @StringRes Integer confirmTextRes) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra(FilePicker.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        intent.putExtra(FilePicker.EXTRA_MODE, mode);
        intent.putExtra(FilePicker.EXTRA_MAX_SIZE, maxSize);
        if (confirmTextRes != null) {
            intent.putExtra(FilePicker.EXTRA_CONFIRM_TEXT_RES, confirmTextRes);
        }
        return intent;
    }

    /**
     * Returns null for a null bundle, and also when the bundle has no entry under the key.
     */
    public static ArrayList<UploadFileBeen> getSelectedFiles(Bundle bundle) {
        if (bundle != null) {
            return (ArrayList) bundle.getSerializable(FilePicker.EXTRA_ITEM_SELECTED_FILE);
        }
        return null;
    }

    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }
}
