package com.cybezo.file.copymove;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.callback.IItemEventUpdate;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.file.folderselect.folder.FolderSelectActivity;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies and moves files and folders. The "copy"/"move" entries of the item menus (or of the
 * multi-select menu) open the folder selector; when a target folder comes back, the server is
 * asked first whether the items may go there (/item/pre_copy, /item/pre_move), then to do it
 * (/item/copy, /item/move). Moved items leave the page that listed them.
 */
public class ItemCopyMoveEventProcessor extends BaseEventPresenter {
    static final int REQUEST_COPY = 43001;
    static final int REQUEST_MOVE = 43002;
    /**
     * The items travel through the folder selector, which hands its extras back with the chosen
     * folder.
     */
    static final String EXTRA_ITEMS = "copy_move_items";
    static final String EXTRA_ITEM_TYPE_IDS = "item_type_id_list";
    static final String EXTRA_MOVE = "copy_move_is_move";
    private static final String LOADING_TAG = "copy_move_loading";

    @Nullable
    private final OnCopyMovUpdateListener updateListener;

    public ItemCopyMoveEventProcessor(@NonNull BasePageInterface page) {
        this(page, null);
    }

    public ItemCopyMoveEventProcessor(@NonNull BasePageInterface page, @Nullable OnCopyMovUpdateListener updateListener) {
        super(page);
        this.updateListener = updateListener;
    }

    /**
     * Claims the "copy" and "move" entries of an item's menu.
     */
    public boolean handleMenuAction(BaseItem item, String key) {
        List<BaseItem> items = new ArrayList<>();
        items.add(item);
        if (getStringRes(R.string.copy).equals(key)) {
            copyItems(getPage(), items);
            return true;
        } else if (getStringRes(R.string.move).equals(key)) {
            moveItems(getPage(), items);
            return true;
        }
        return false;
    }

    /**
     * Lets the user pick the folder to copy items into; the page hands the result to
     * onActivityResult.
     */
    public static void copyItems(BasePageInterface page, List<BaseItem> items) {
        openFolderSelect(page, items, false);
    }

    /**
     * Lets the user pick the folder to move items into; the page hands the result to
     * onActivityResult.
     */
    public static void moveItems(BasePageInterface page, List<BaseItem> items) {
        openFolderSelect(page, items, true);
    }

    private static void openFolderSelect(BasePageInterface page, List<BaseItem> items, boolean move) {
        ArrayList<BaseItem> list = new ArrayList<>(items);
        Intent intent = new Intent(page.getContext(), FolderSelectActivity.class);
        intent.putExtra(EXTRA_ITEMS, list);
        intent.putExtra(EXTRA_ITEM_TYPE_IDS, ItemOperatorHelper.buildItemIds(list));
        intent.putExtra(EXTRA_MOVE, move);
        page.startActivityForResult(intent, move ? REQUEST_MOVE : REQUEST_COPY);
        CybezoAnimationUtils.transitionBottomIn(page.getBaseActivity());
    }

    /**
     * The folder selector's answer: the chosen folder and the items it was opened for.
     */
    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_COPY && requestCode != REQUEST_MOVE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return true;
        }
        SpaceLocation location = (SpaceLocation) data.getSerializableExtra(FileUploadPresenter.EXTRA_SPACE_LOCATION);
        String[] ids = data.getStringArrayExtra(EXTRA_ITEM_TYPE_IDS);
        ArrayList<BaseItem> items = (ArrayList<BaseItem>) data.getSerializableExtra(EXTRA_ITEMS);
        if (location == null || ids == null) {
            return true;
        }
        if (requestCode == REQUEST_MOVE) {
            moveItems(location, ids, items);
        } else {
            copyItems(location, ids, items);
        }
        return true;
    }

    /**
     * Copies the items (typed ids such as "file_7") into location.
     */
    public void copyItems(SpaceLocation location, String[] itemTypeIds) {
        copyItems(location, itemTypeIds, null);
    }

    /**
     * Moves the items (typed ids such as "folder_12") into location.
     */
    public void moveItems(SpaceLocation location, String[] itemTypeIds) {
        moveItems(location, itemTypeIds, null);
    }

    private void copyItems(final SpaceLocation location, final String[] ids, @Nullable final List<BaseItem> items) {
        start(location, ids, items, false);
    }

    private void moveItems(final SpaceLocation location, final String[] ids, @Nullable final List<BaseItem> items) {
        start(location, ids, items, true);
    }

    private void start(final SpaceLocation location, final String[] ids, @Nullable final List<BaseItem> items, final boolean move) {
        final long folderId = location.getFolderId();
        final long departmentId = location.getDepartmentId() > 0 ? location.getDepartmentId() : -1;
        if (items != null && !items.isEmpty() && items.get(0).is_need_behavior_review) {
            // A restricted item is not moved or copied: the move (type 1) or copy (type 2) goes
            // to approval, and the approval's page runs it once it has passed.
            ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse> submitted = new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {
                @Override
                public void onSuccess(DataTypes.SimpleResponse result) {
                    getPage().getBaseActivity().showToast(getStringRes(R.string.has_commit_behavior_review), ToastType.info);
                }

                @Override
                public void onError(Exception e) {
                    handleError(e);
                }
            };
            if (move) {
                ItemOperatorHelper.getInstance(getContext()).submitForApproval(folderId, departmentId, ids, submitted);
            } else {
                ItemOperatorHelper.getInstance(getContext()).cancelApproval(folderId, departmentId, ids, submitted);
            }
            return;
        }
        showLoading(move);
        NetEngine.request(move ? FileFolderApi.preMoveItems(ids, folderId, departmentId) : FileFolderApi.preCopyItems(ids, folderId, departmentId))
                .enqueue(new NetCallBack<DataTypes.SimpleErrorResponse>() {
                    @Override
                    public void onSuccess(DataTypes.SimpleErrorResponse response) {
                        ItemOperatorHelper.OnItemOperatorCallback<DataTypes.ItemMoveResponse> callback = new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.ItemMoveResponse>() {
                            @Override
                            public void onSuccess(DataTypes.ItemMoveResponse result) {
                                onDone(location, ids, items, move, result);
                            }

                            @Override
                            public void onError(Exception e) {
                                onFailed(e);
                            }
                        };
                        // ItemOperatorHelper takes the target folder first, then the department.
                        ItemOperatorHelper helper = ItemOperatorHelper.getInstance(getContext());
                        if (move) {
                            helper.moveItems(folderId, departmentId, ids, callback);
                        } else {
                            helper.copyItems(folderId, departmentId, ids, callback);
                        }
                        if (updateListener != null) {
                            updateListener.onCopyMoveProgress(location, ids, false);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        onFailed(e);
                    }
                });
    }

    /**
     * A copy or move into another storage runs on the server after it answers, so the answer
     * holds none of the new items then.
     */
    private void onDone(SpaceLocation location, String[] ids, @Nullable List<BaseItem> items, boolean move, DataTypes.ItemMoveResponse result) {
        boolean crossStorage = result == null || result.files_and_folders == null || result.files_and_folders.isEmpty();
        if (move && items != null && !items.isEmpty() && getPage() instanceof IItemEventUpdate) {
            ((IItemEventUpdate) getPage()).onItemsRemoved(items.toArray(new BaseItem[0]));
        }
        if (updateListener != null) {
            // The listener's page shows its own result.
            updateListener.onCopyMoveSuccess(location, ids, crossStorage);
            return;
        }
        LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), LOADING_TAG);
        if (crossStorage) {
            SimpleDialogBuilder.builder()
                    .message(getStringRes(move ? R.string.has_move_to_cross_storage : R.string.has_copy_to_cross_storage))
                    .positiveText(getStringRes(R.string.know))
                    .build().show(getPage().getSupportFragmentManager(), "dialog_cross_storage_copy_move");
        } else {
            LoadingBuilder.builder().message(getStringRes(R.string.copy_move_complete)).type(LoadingBuilder.Type.success)
                    .build().show(getPage().getSupportFragmentManager(), LOADING_TAG);
        }
    }

    private void onFailed(Exception e) {
        if (updateListener != null) {
            updateListener.onCopyMoveError(e);
            return;
        }
        LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), LOADING_TAG);
        handleError(e);
    }

    private void showLoading(boolean move) {
        if (updateListener != null) {
            // The listener's page shows its own progress.
            return;
        }
        LoadingBuilder.builder().message(getStringRes(move ? R.string.move : R.string.copy)).cancelable(false)
                .build().show(getPage().getSupportFragmentManager(), LOADING_TAG);
    }
}
