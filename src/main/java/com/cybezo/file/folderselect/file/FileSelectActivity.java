package com.cybezo.file.folderselect.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.file.R;
import com.cybezo.file.comments.holder.BottomSelectedHolder;
import com.cybezo.file.folderselect.BaseFolderSelectActivity;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.space.SpaceLocation;

import java.util.ArrayList;

/**
 * Picks files from the cloud drive, browsing from FileUploadPresenter.EXTRA_SPACE_LOCATION when
 * given (else from the list of spaces). Extras: "allow_multiple" (several files may be picked),
 * "disableList" (items that can't be picked). "OK" returns RESULT_OK with the picked files, read
 * with getSelectedItems.
 */
public class FileSelectActivity extends BaseFolderSelectActivity {
    private static final String EXTRA_SELECTED_FILES = "selected_file_items";

    private final SelectManager<FileItem> selectManager = new SelectManager<>();
    private final ArrayList<BaseItem> disabledItems = new ArrayList<>();
    private boolean allowMultiple;
    private SpaceLocation startLocation;
    private BottomSelectedHolder bottomHolder;

    /**
     * The files a FileSelectActivity result carries; null when extras holds none.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<FileItem> getSelectedItems(Bundle extras) {
        if (extras == null) {
            return null;
        }
        return (ArrayList<FileItem>) extras.getSerializable(EXTRA_SELECTED_FILES);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the base class builds the pages, which ask for these.
        Intent intent = getIntent();
        allowMultiple = intent.getBooleanExtra("allow_multiple", false);
        startLocation = (SpaceLocation) intent.getSerializableExtra(FileUploadPresenter.EXTRA_SPACE_LOCATION);
        ArrayList<BaseItem> disabled = (ArrayList<BaseItem>) intent.getSerializableExtra("disableList");
        if (disabled != null) {
            disabledItems.addAll(disabled);
        }
        // 0 is single choice: a new pick replaces the former one.
        selectManager.setMaxCount(allowMultiple ? Integer.MAX_VALUE : 0);
        setShowSpaceList(startLocation == null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadLocation() {
        if (startLocation != null) {
            openLocation(startLocation);
        } else {
            super.loadLocation();
        }
    }

    @Override
    protected void updateBottomLayout(ViewGroup container) {
        View bottom = LayoutInflater.from(this).inflate(R.layout.bottom_layout_selected_count, container);
        bottomHolder = new BottomSelectedHolder(this, bottom);
        bottomHolder.setDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectManager.getSelectedCount() == 0) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_SELECTED_FILES, selectManager.getSelectedList(true));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        showSelectedCount();
    }

    private void showSelectedCount() {
        if (bottomHolder == null) {
            return;
        }
        int count = selectManager.getSelectedCount();
        bottomHolder.setSelectedCountText(getString(R.string.already_selected) + count);
        bottomHolder.setDoneEnabled(count > 0);
    }

    @Override
    protected void onItemsSelected(ArrayList<BaseItem> selectedItems, ArrayList<BaseItem> rawSelectedItems) {
        showSelectedCount();
    }

    @Override
    public boolean canSelect(Object item) {
        return super.canSelect(item) && !disabledItems.contains(item);
    }

    @Override
    public boolean isSelectAllowed() {
        return true;
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return allowMultiple;
    }

    @Override
    public SelectManager<?> getSelectManager() {
        return selectManager;
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return FileSelectActivity.class.getSimpleName();
    }
}
