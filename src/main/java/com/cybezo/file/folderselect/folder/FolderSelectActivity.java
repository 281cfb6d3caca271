/*
 * Drives the folder picker's bottom bar by turning the permissions of the place currently shown
 * into two flags, canPick and canCreateFolder. The base activity reports each place change through
 * onLocationChanged, which recomputes both flags and recolours the buttons through applyButtons.
 * applyButtons returns early while the buttons do not exist yet, so flags set before the bar is
 * inflated take effect when updateBottomLayout calls it at its end. The select button returns the
 * current location together with the caller's extras. The new-folder button hands creation to the
 * top page.
 */
package com.cybezo.file.folderselect.folder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.file.R;
import com.cybezo.file.folderselect.BaseFolderSelectActivity;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.space.SpaceLocation;

import java.util.ArrayList;

/**
 * Picks a target folder (for an upload, a copy or a move). The place shown when the user taps
 * "select" is returned as RESULT_OK under FileUploadPresenter.EXTRA_SPACE_LOCATION, together
 * with the extras the selector was opened with. A place that takes nothing (a space list, the
 * root of the collaboration space, a folder without write permission) can't be picked.
 */
public class FolderSelectActivity extends BaseFolderSelectActivity {
    private TextView selectButton;
    private TextView newFolderButton;
    /**
     * Read again at tap time, so each button checks the same flag its colour shows. Both start
     * false, so nothing is allowed until a location is reported.
     */
    private boolean canPick;
    private boolean canCreateFolder;

    @Override
    protected void updateBottomLayout(ViewGroup container) {
        // Inflating with the container as root attaches the bar to it, which is why the buttons
        // are then looked up on the container.
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_select, container);
        newFolderButton = (TextView) container.findViewById(R.id.operator_newFolder);
        selectButton = (TextView) container.findViewById(R.id.operator_select);
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creation is handed to the top page only when it implements
                // FolderSelecterPageInterface, in non-quiet mode. A false flag or any other page
                // gets the not-allowed toast instead.
                if (canCreateFolder && getFragmentStackManager().getTopFragment() instanceof FolderSelecterPageInterface) {
                    ((FolderSelecterPageInterface) getFragmentStackManager().getTopFragment()).createNewFolder(false);
                } else {
                    MessageToast.showResText(FolderSelectActivity.this, R.string.permission_not_allow_operate_tip);
                }
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpaceLocation location = getCurrentLocation();
                // canPick reflects the last reported permissions, while the null check guards the
                // location actually returned here.
                if (!canPick || location == null) {
                    MessageToast.showResText(FolderSelectActivity.this, R.string.permission_not_allow_operate_tip);
                    return;
                }
                Intent data = new Intent();
                // The extras the picker was opened with are copied first, so the caller reads back
                // what it passed in. EXTRA_SPACE_LOCATION is put after them and replaces any extra
                // with the same key.
                if (getIntent().getExtras() != null) {
                    data.putExtras(getIntent().getExtras());
                }
                data.putExtra(FileUploadPresenter.EXTRA_SPACE_LOCATION, location);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Paints the buttons from flags that onLocationChanged may already have set before the bar
        // existed.
        applyButtons();
    }

    @Override
    protected void onLocationChanged(SpaceLocation location, SpacePermission[] spacePermissions, Permissions[] basePermissions) {
        // Three cases. With no location, neither action is allowed. At a space root, space
        // permissions decide: for example, {create_folder, create_file} allows both, and the empty
        // array of the collaboration root allows neither. Inside a folder, spacePermissions is
        // null and the folder's item_upload permission decides both.
        if (location == null) {
            canPick = false;
            canCreateFolder = false;
        } else if (spacePermissions != null) {
            canCreateFolder = SpacePermission.contains(spacePermissions, SpacePermission.create_folder);
            // Either create permission is enough to pick, so create_folder alone enables both
            // buttons.
            canPick = canCreateFolder || SpacePermission.contains(spacePermissions, SpacePermission.create_file);
        } else {
            // Inside a folder, the upload permission lets files and folders be put there.
            canPick = basePermissions != null && Permissions.contains(basePermissions, Permissions.item_upload);
            canCreateFolder = canPick;
        }
        applyButtons();
    }

    private void applyButtons() {
        if (selectButton == null) {
            return;
        }
        // Black marks an allowed action and btn_disable a refused one. The buttons stay clickable
        // and refuse through the toast.
        int enabled = ContextCompat.getColor(this, R.color.black);
        int disabled = ContextCompat.getColor(this, R.color.btn_disable);
        selectButton.setTextColor(canPick ? enabled : disabled);
        newFolderButton.setTextColor(canCreateFolder ? enabled : disabled);
    }

    @Override
    protected void onItemsSelected(ArrayList<BaseItem> selectedItems, ArrayList<BaseItem> rawSelectedItems) {
    }

    /**
     * Only a place is picked, no items.
     */
    @Override
    public SelectManager<?> getSelectManager() {
        // With no select manager, FolderSelectFragment treats every item as not picked.
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finishing, so every close path, including the select button, leaves
        // with the bottom-out transition.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        // The simple class name identifies this page.
        return FolderSelectActivity.class.getSimpleName();
    }
}
