/*
 * Lets the user rename a file or folder while keeping its extension fixed. The item comes from the
 * starting intent under "ItemInfo", and the name field shows only the part before the extension.
 * The Save button follows isNameChanged, which is checked at creation, in initActionContent and on
 * every edit. Saving appends the stored extension, calls ItemOperatorHelper.renameItem behind a
 * loading dialog, and on success returns the renamed item to the caller under "ItemInfo".
 */
package com.cybezo.file.folderlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.FileType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.NetworkException;

public class RenameFileActivity extends BaseActionBarActivity {
    /**
     * Holds only the base name. The extension is never shown for editing.
     */
    EditText nameInput;
    /**
     * Split off the original name in onCreate and appended back unchanged on save.
     */
    String fileExtension;
    private BaseItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Precondition: the starting intent must carry a serializable BaseItem under "ItemInfo".
        item = (BaseItem) getIntent().getExtras().getSerializable("ItemInfo");

        setContentView(R.layout.create_new_folder);

        ImageView imageView = (ImageView) findViewById(R.id.folderImage);

        FileType iconType = FileIconUtils.getFileType(item);
        imageView.setImageResource(ImageLoaderHelper.getFileIconRes(iconType));

        nameInput = (EditText) findViewById(R.id.fileNameInput);
        // A null name becomes an empty string, so the extension helpers and the later comparison
        // in isNameChanged always get a string.
        if (item.name == null) {
            item.name = "";
        }
        fileExtension = SystemHelper.getFileExtension(item.name);
        String fileShowName = SystemHelper.getFileNameWithoutExtension(item.name);
        nameInput.setHint(getString(item.isFolder() ? R.string.create_folder_name : R.string.create_file_name));
        nameInput.setText(fileShowName);
        // Selecting the whole base name lets the first keystroke replace it.
        nameInput.setSelection(0, fileShowName.length());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Re-evaluated on every edit, so Save turns on and off as the text moves away from
                // or back to the original base name.
                getActionLayoutManager().setRightEnabled(isNameChanged());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The text still equals the current base name here, so Save starts disabled unless that
        // base name is empty.
        getActionLayoutManager().setRightEnabled(isNameChanged());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        postDelayed2(new Runnable() {
            @Override
            public void run() {
                SystemHelper.showSoftInput(nameInput);
            }
        }, 200);
    }


    /**
     * Returns false for a missing field, for empty input, or for input equal to the current base
     * name. Any other difference, including whitespace, counts as a change.
     */
    protected boolean isNameChanged() {
        String inputName = null != nameInput ? nameInput.getText().toString() : null;
        if (!TextUtils.isEmpty(inputName) && !SystemHelper.getFileNameWithoutExtension(item.name).equals(inputName)) {
            return true;
        } else
            return false;
    }

    @Override
    public String getPageName() {
        return RenameFileActivity.class.toString();
    }

    private void renameItem(String name) {
        // The loading dialog is closed whatever the outcome.
        LoadingBuilder.builder().message(getString(R.string.please_wait_with_ending)).type(LoadingBuilder.Type.loading).build()
                .show(getSupportFragmentManager());

        // The callbacks may arrive off the UI thread, so both post to runOnUiThread before
        // touching the dialog or the activity.
        ItemOperatorHelper.getInstance(this).renameItem(item.id, name, item.isFolder(), new ItemOperatorHelper.OnItemOperatorCallback<BaseItem>() {
            @Override
            public void onSuccess(final BaseItem renamed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                        // The page that opened the rename (request 38) reads the renamed item
                        // under "ItemInfo".
                        Intent data = new Intent();
                        data.putExtra("ItemInfo", renamed);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                        // The illegal-name and duplicate-name codes keep the screen open with a
                        // message; anything else goes to the default handling.
                        int code = e instanceof NetworkException ? ((NetworkException) e).getCode() : 0;
                        if (code == 600043) {
                            //文件名，文件夹名，不合法
                            MessageToast.showText(RenameFileActivity.this, getString(R.string.error_illegal_filename));
                        } else if (code == 600003) {
                            //名称已重复
                            MessageToast.showText(RenameFileActivity.this, getString(R.string.error_file_name_exists));
                        } else {
                            handleException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every exit, the success path included, plays the bottom-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager actionLayoutManager = getActionLayoutManager();
        actionLayoutManager.setParams(ActionLayoutManager.Params.builder()
                .leftText(getString(R.string.cancel))
                .leftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        CybezoAnimationUtils.transitionBottomOut(RenameFileActivity.this);
                    }
                })
                .rightText(getString(R.string.save))
                .rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name sent is the edited base name followed by the stored extension,
                        // so the user cannot change the extension here.
                        String finalName = nameInput.getText().toString() + fileExtension;
                        SystemHelper.hideSoftInput(nameInput);
                        renameItem(finalName);
                    }
                })
                .title(getString(R.string.rename))
                .build());

        // Sets the same starting state as onCreate for the Save button once it exists.
        actionLayoutManager.setRightEnabled(isNameChanged());
        return true;
    }

}
