/*
 * Lets the user pick a destination folder and save items into it, where the items are given as
 * type ids in the launching intent. onCreate reads those ids, registers a set of request paths
 * with the share-link exclusion list kept by NetUtils, and computes the starting button state.
 * onLocationChanged turns the permissions of the current location into two RxData flags, and the
 * subscriptions made in updateBottomLayout copy those flags onto the New Folder and Save buttons.
 * Pressing Save shows a loading dialog and passes the current location and the ids to
 * ItemCopyMoveEventProcessor. Its success and error callbacks are moved onto the UI thread and end
 * either in a result Intent followed by finish, or in an error tip.
 */
package com.cybezo.process.share;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.file.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.file.copymove.OnCopyMovUpdateListener;
import com.cybezo.file.folderselect.BaseFolderSelectActivity;
import com.cybezo.file.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.service.permission.PermissionsManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import rxdata.RxData;

public class SaveItemActivity extends BaseFolderSelectActivity implements OnCopyMovUpdateListener {
    /**
     * Created in onCreate with this activity as both context and listener, so its copy results
     * come back through the onCopyMove callbacks below.
     */
    ItemCopyMoveEventProcessor copyMoveProcessor;
    /**
     * Taken from the "item_type_id_list" extra; passed unchanged to copyItems and scanned by
     * hasNonFolderItems to decide whether file-creation permission is also needed.
     */
    String[] itemTypeIds;
    /**
     * Both flags start false, so Save and New Folder stay off until onLocationChanged finds a
     * location with enough permission.
     */
    final RxData<Boolean> saveEnabled = new RxData<>(false);
    final RxData<Boolean> newFolderEnabled = new RxData<>(false);
    TextView selectButton, newFolderButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set for any overridden method
        // the base class calls during its own setup.
        itemTypeIds = getIntent().getStringArrayExtra("item_type_id_list");
        super.onCreate(savedInstanceState);
        copyMoveProcessor = new ItemCopyMoveEventProcessor(this, this);
        // The exclusion list lives in NetUtils rather than in this activity, so it is cleared
        // before these paths are added and cleared again in onDestroy.
        NetUtils.clearShareLinkExcludedPaths();
        NetUtils.addShareLinkExcludedPath("/folder/file_list");
        NetUtils.addShareLinkExcludedPath("/department/info");
        NetUtils.addShareLinkExcludedPath("/folder/file_list_for_collabs");
        NetUtils.addShareLinkExcludedPath("/folder/file_list_for_external_enterprise");
        NetUtils.addShareLinkExcludedPath("/department/find_user_in_departments_tree");
        NetUtils.addShareLinkExcludedPath("/department/get_user_departments");
        NetUtils.addShareLinkExcludedPath("/enterprise/get_external_enterprises");
        NetUtils.addShareLinkExcludedPath("/folder/create");
        // A null location leaves both computed flags false, so the screen opens with both actions
        // unavailable until a real location is reported.
        onLocationChanged(null, null, null);
    }

    /**
     * Left empty: saving is started from the Save button, not from item selection.
     */
    @Override
    protected void onItemsSelected(ArrayList<BaseItem> selectedItems, ArrayList<BaseItem> rawSelectedItems) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetUtils.clearShareLinkExcludedPaths();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void updateBottomLayout(ViewGroup rootView) {
        // The bottom bar is inflated into rootView, and its two buttons are then looked up by id
        // on the activity.
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_select, rootView);
        newFolderButton = findViewById(R.id.operator_newFolder);
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The RxData value may be null, so only an explicit true counts; any other value
                // shows the not-allowed toast instead of creating a folder.
                if (newFolderEnabled.getValue() != null && newFolderEnabled.getValue()) {
                    ((FolderSelecterPageInterface) getFragmentStackManager().getTopFragment()).createNewFolder(false);
                } else {
                    MessageToast.showResText(SaveItemActivity.this, R.string.permission_not_allow_operate_tip);
                }
            }
        });
        selectButton = findViewById(R.id.operator_select);
        selectButton.setText(getString(R.string.save));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (saveEnabled.getValue() != null && saveEnabled.getValue()) {
                    // Reads the location at click time rather than caching it, so the copy goes to
                    // the folder shown when Save is pressed.
                    SpaceLocation location = getCurrentLocation();
                    // This non-cancelable loading dialog stays up until a copy callback dismisses
                    // it or replaces it with the success dialog.
                    LoadingBuilder.builder().message(getString(R.string.save)).cancelable(false).build().show(getSupportFragmentManager());
                    copyMoveProcessor.copyItems(location, itemTypeIds);
                } else {
                    MessageToast.showResText(SaveItemActivity.this, R.string.permission_not_allow_operate_tip);
                }

            }
        });
        // Both subscriptions observe on the Android main thread, so setEnabled always runs on the
        // UI thread whichever thread set the flag.
        newFolderEnabled.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxData.DataWrap<Boolean>>() {
            @Override
            public void accept(RxData.DataWrap<Boolean> aBoolean) throws Exception {

                newFolderButton.setEnabled(aBoolean.get());

            }
        });
        saveEnabled.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxData.DataWrap<Boolean>>() {
            @Override
            public void accept(RxData.DataWrap<Boolean> aBoolean) throws Exception {

                selectButton.setEnabled(aBoolean.get());

            }
        });

    }

    /**
     * The result depends on the permission source. With space permissions, New Folder needs
     * canCreateFolder, and so does Save, unless any item is not a folder, in which case Save needs
     * canCreateFile. Example: one folder and one file, folder creation allowed but file creation
     * not, gives New Folder on and Save off. Without space permissions, both flags use canUpload
     * on basePermissions.
     */
    @Override
    protected void onLocationChanged(SpaceLocation currentLocation, SpacePermission[] spacePermissions, Permissions[] basePermissions) {
        boolean saveEnableds = false;
        boolean newFolderEnableds = false;
        if (currentLocation != null) {
            if (spacePermissions != null) {
                newFolderEnableds = PermissionsManager.canCreateFolder(spacePermissions);
                saveEnableds = newFolderEnableds;
                if (hasNonFolderItems()) {
                    saveEnableds = PermissionsManager.canCreateFile(spacePermissions);
                }
            } else {
                newFolderEnableds = PermissionsManager.canUpload(basePermissions);
                saveEnableds = PermissionsManager.canUpload(basePermissions);
            }
        }

        // Both flags are also ANDed with the activity's own current location, which is read
        // separately from the currentLocation parameter.
        SpaceLocation spaceLocation = getCurrentLocation();
        newFolderEnableds = newFolderEnableds && (spaceLocation != null);
        saveEnableds = saveEnableds && (spaceLocation != null);

        newFolderEnabled.setValue(newFolderEnableds);
        saveEnabled.setValue(saveEnableds);
    }


    @Override
    public void onCopyMoveSuccess(final SpaceLocation location, final String[] copiedItems, final boolean crossStorage) {
        //to main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // For a cross-storage copy, the loading dialog is closed and an informational
                // dialog is shown. The result is set in its dismiss listener, so pressing the
                // button or dismissing the dialog in any other way both return RESULT_OK.
                if (crossStorage) {
                    LoadingBuilder.dismiss(getSupportFragmentManager());
                    SimpleDialogBuilder.builder().
                            positiveText(getString(R.string.know)).
                            message(getString(R.string.has_save_to_cross_storage)).
                            clickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).
                            dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The result carries the target location under "spaceLocation"
                                    // and the copied ids under "itemCopyed"; the caller must read
                                    // these exact keys.
                                    Intent data = new Intent();
                                    data.putExtra("spaceLocation", location);
                                    data.putExtra("itemCopyed", copiedItems);
                                    setResult(RESULT_OK, data);
                                    finish();
                                    CybezoAnimationUtils.transitionBottomOut(SaveItemActivity.this);
                                }
                            }).build().show(getSupportFragmentManager(), "dialog_cross_storage_copy");
                } else {
                    // For a copy within the same storage, a success-type loading dialog is shown,
                    // and its dismissal returns the same result and runs the same exit animation
                    // as the cross-storage path.
                    LoadingBuilder.builder().message(getString(R.string.save_success)).type(LoadingBuilder.Type.success).dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent data = new Intent();
                            data.putExtra("spaceLocation", location);
                            data.putExtra("itemCopyed", copiedItems);
                            setResult(RESULT_OK, data);
                            finish();
                            CybezoAnimationUtils.transitionBottomOut(SaveItemActivity.this);
                        }
                    }).build().show(getSupportFragmentManager());
                }
            }
        });
    }

    @Override
    public void onCopyMoveError(Exception e) {
        // The loading dialog is dismissed first so that the error tip is not hidden behind it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                // Network errors go to the per-type tip mapping in handleNetworkException; every
                // other exception goes to handleException.
                if (e instanceof NetworkException) {
                    handleNetworkException((NetworkException) e);
                } else {
                    handleException(e);
                }
            }
        });

    }

    /**
     * Progress updates and the load, sync, refresh and request callbacks below are deliberately
     * ignored; this screen only reacts to the final copy success or error.
     */
    @Override
    public void onCopyMoveProgress(SpaceLocation location, String[] copiedItems, boolean crossStorage) {

    }

    @Override
    public void onLoadError(Exception e) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onSyncError(Exception e) {

    }

    @Override
    public void onRefreshChanged(boolean isRefreshing) {

    }

    @Override
    public void onRequestError(Exception e) {

    }

    /**
     * Search, multi-select and filtering are all switched off, because this picker only chooses a
     * single destination folder.
     */
    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    public boolean isFilterEnabled() {
        return false;
    }

    /**
     * Returns true at the first id that isTypeIdFolder rejects; an array made only of folder ids,
     * or an empty array, returns false.
     */
    private boolean hasNonFolderItems() {
        for (String type : itemTypeIds) {
            if (!BaseItem.ItemType.isTypeIdFolder(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SelectManager getSelectManager() {
        // No select manager is provided, since multi-select is disabled.
        return null;
    }

    @Override
    public boolean handleException(Throwable e) {
        // A resource_not_found error is shown as a deleted-item tip and reported as handled; every
        // other type falls through to the base class.
        NetworkException.NetExcep exceptionType = ExpectedExceptionHandler.getExceptionType(e);
        if (exceptionType == NetworkException.NetExcep.resource_not_found) {
            showTip(getString(R.string.exception_selected_item_deleted));
            return true;
        }
        return super.handleException(e);
    }

    protected void showTip(String tip) {
        // The tip dialog cannot be cancelled and is closed only by its OK button; it is shown
        // under the "exceptionTips" tag.
        DialogBuilder.builder().title(getString(R.string.tips)).positiveText(getString(R.string.ok)).
                clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .content(new DialogContent.TextTips(getContext()).text(tip))
                .cancelable(false).build().show(getSupportFragmentManager(), "exceptionTips");
    }

    protected void handleNetworkException(NetworkException e) {
        // Each known copy error type is mapped to its own tip, and action_validation_error and
        // item_not_deleted share one message. Unmapped types go through handleException, so
        // resource_not_found is still caught there before the base class sees it.
        NetworkException.NetExcep exceptionType = e.getExceptionType();
        if (exceptionType == NetworkException.NetExcep.action_validation_error) {
            showTip(getString(R.string.exception_item_not_found));
        } else if (exceptionType == NetworkException.NetExcep.item_not_deleted) {
            showTip(getString(R.string.exception_item_not_found));
        } else if (exceptionType == NetworkException.NetExcep.folder_not_deleted) {
            showTip(getString(R.string.exception_target_item_deleted));
        } else if (exceptionType == NetworkException.NetExcep.copy_to_itself) {
            showTip(getString(R.string.exception_copy_to_itself));
        } else if (exceptionType == NetworkException.NetExcep.action_permission_denied) {
            showTip(getString(R.string.exception_cannot_save_permission_denied));
        } else if (exceptionType == NetworkException.NetExcep.copy_to_subfolders) {
            showTip(getString(R.string.exception_copy_to_subfolders));
        } else if (exceptionType == NetworkException.NetExcep.copy_many_items_in_diff_enterprises) {
            showTip(getString(R.string.exception_copy_many_items_in_diff_enterprises));
        } else if (exceptionType == NetworkException.NetExcep.cross_storage_copy_move_is_forbidden) {
            showTip(getString(R.string.exception_cross_storage_copy_move_is_forbidden));
        } else if (exceptionType == NetworkException.NetExcep.move_not_allowed_between_two_enterprises) {
            showTip(getString(R.string.exception_move_not_allowed_between_two_enterprises));
        } else {
            handleException(e);
        }
    }

    @Override
    public String getPageName() {
        return SaveItemActivity.class.getSimpleName();
    }
}
