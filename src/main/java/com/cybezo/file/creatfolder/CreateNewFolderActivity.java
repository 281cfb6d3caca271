/*
 * Lets the user name and create a folder or one of several document kinds, with
 * CreateFolderPresenter's create type choosing the icon, hint, action-bar title, progress message
 * and success message. Each edit to the name field rebuilds the action bar, so "create" is enabled
 * only while the field is non-empty. Tapping it runs createItem. When the presenter has no
 * location, createItem first takes one from the RecentLocationFragment placed in recent_saved,
 * then checks the name and calls createByType. The presenter answers through onFolderCreated,
 * onFileCreated or onCreateFailed; on success, dismissing the dialog hands the new item to
 * finishWithItem.
 */
package com.cybezo.file.creatfolder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.file.creatfolder.presenter.CreateItemInterface;
import com.cybezo.file.creatfolder.presenter.CreateType;
import com.cybezo.file.upload.external.common.RecentLocationFragment;
import com.cybezo.file.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.garvonix.aop.annotation.MainThread;

/**
 * 创建文件夹和易器协作文件
 */

public class CreateNewFolderActivity extends BaseActionBarActivity implements CreateItemInterface {
    /**
     * Set in onCreate before any view setup, because the icon, hint, fragment and action-bar
     * choices all read its create type.
     */
    CreateFolderPresenter presenter;
    EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CreateFolderPresenter(this, this);
        setContentView(R.layout.create_new_folder);
        nameInput = (EditText) findViewById(R.id.fileNameInput);
        // onTextChanged calls initActionContent on every edit, so the right button turns on or off
        // as soon as the field becomes non-empty or empty.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initActionContent();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageView folderImage = (ImageView) findViewById(R.id.folderImage);
        // Types not matched here keep the layout's own icon and hint. CoEditDoc and CoEditXls
        // reuse the ydoc and yxls icons and hints.
        if (presenter.getCreateType().equals(CreateType.newFolder)) {
            nameInput.setHint(getString(R.string.create_folder_name));
            folderImage.setImageResource(R.drawable.vector_type_folder_personal);
        } else if (presenter.getCreateType().equals(CreateType.ydoc)) {
            folderImage.setImageResource(R.drawable.vector_type_file_ydoc);
            nameInput.setHint(getString(R.string.create_ydoc_name));
        } else if (presenter.getCreateType().equals(CreateType.yxls)) {
            folderImage.setImageResource(R.drawable.vector_type_file_yxls);
            nameInput.setHint(getString(R.string.create_yexcel_name));
        } else if (presenter.getCreateType().equals(CreateType.CoEditDoc)) {
            folderImage.setImageResource(R.drawable.vector_type_file_ydoc);
            nameInput.setHint(getString(R.string.create_ydoc_name));
        } else if (presenter.getCreateType().equals(CreateType.CoEditXls)) {
            folderImage.setImageResource(R.drawable.vector_type_file_yxls);
            nameInput.setHint(getString(R.string.create_yexcel_name));
        } else if (presenter.getCreateType().equals(CreateType.CoEditPPT)) {
            folderImage.setImageResource(R.drawable.vector_type_file_yppt);
            nameInput.setHint(R.string.create_ppt_name);
        } else if (presenter.getCreateType().equals(CreateType.markdown)) {
            folderImage.setImageResource(R.drawable.vector_type_file_markdown);
            nameInput.setHint(R.string.create_hint_markdown_name);
        } else if (presenter.getCreateType().equals(CreateType.flowchart)) {
            folderImage.setImageResource(R.drawable.vector_type_file_flow);
            nameInput.setHint(R.string.create_hint_flowchart_name);
        }
        // The picker fragment is added only when the presenter has no target location. Its boolean
        // argument is true only for newFolder.
        if (presenter.isNoLocation()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.recent_saved, RecentLocationFragment.newInstance(presenter.getCreateType().equals(CreateType.newFolder)))
                    .commit();
        }

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // show the keyboard once the layout has settled
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                SystemHelper.showSoftInput(nameInput);
            }
        }, 200);

    }

    /**
     * TextUtils.isEmpty only tests for zero length, so a name of only spaces still enables the
     * create button.
     */
    private boolean hasName() {
        return !TextUtils.isEmpty(nameInput.getText().toString());
    }

    /**
     * Any exception, such as a cast or null failure when no fragment sits in recent_saved, becomes
     * null. createItem treats null as "nothing selected".
     */
    private SpaceLocation getSelectedLocation() {
        try {
            return ((RecentLocationFragment) getSupportFragmentManager().findFragmentById(R.id.recent_saved)).getSelectedLocation();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any create type without a case gives an empty title.
     */
    private String getActionTitle() {
        switch (presenter.getCreateType()) {
            case ydoc:
                return getString(R.string.create_yiqixie_doc);
            case yxls:
                return getString(R.string.create_yiqixie_excel);
            case newFolder:
                return getString(R.string.create_folder);
            case CoEditDoc:
                return getString(R.string.new_coedit_doc);
            case CoEditXls:
                return getString(R.string.new_coedit_xls);
            case CoEditPPT:
                return getString(R.string.new_coedit_ppt);
            case markdown:
                return getString(R.string.new_coedit_markdown);
            case flowchart:
                return getString(R.string.new_coedit_flowchart);
        }
        return "";
    }

    /**
     * The order matters. The location is checked and handed to the presenter before
     * checkFolderName and createByType run, so creation uses the picked location. If
     * checkFolderName returns false, this method shows nothing and sends no request.
     */
    private void createItem(String itemName) {
        // getSelectedLocation queries the fragment again on each call. The location passed to the
        // presenter is re-read, not the one tested here.
        if (presenter.isNoLocation() && getSelectedLocation() == null) {
            MessageToast.showText(CreateNewFolderActivity.this, getString(R.string.please_select_files));
            return;
        }
        if (presenter.isNoLocation()) {
            presenter.setSpaceLocation(getSelectedLocation());
        }
        if (presenter.checkFolderName(itemName)) {
            presenter.createByType(itemName);
            // The picked location is saved to history only when it came from the picker. Locations
            // supplied to the presenter up front are not recorded.
            if (presenter.isNoLocation()) {
                ExtersionHistoryProcessor.saveHistory(getContext(), presenter.getSpaceLocation());
            }
            // The progress dialog appears after createByType returns, and its message is chosen by
            // the same create type. A type without a case shows no progress dialog.
            switch (presenter.getCreateType()) {
                case ydoc:
                    LoadingBuilder.builder().message(getString(R.string.creating_yiqixie_doc)).build().show(getSupportFragmentManager());
                    break;
                case yxls:
                    LoadingBuilder.builder().message(getString(R.string.creating_yiqixie_xls)).build().show(getSupportFragmentManager());
                    break;
                case newFolder:
                    LoadingBuilder.builder().message(getString(R.string.creating_folder)).build().show(getSupportFragmentManager());
                    break;
                case CoEditDoc:
                    LoadingBuilder.builder().message(getString(R.string.creating_coedit_doc)).build().show(getSupportFragmentManager());
                    break;
                case CoEditXls:
                    LoadingBuilder.builder().message(getString(R.string.creating_coedit_xls)).build().show(getSupportFragmentManager());
                    break;
                case CoEditPPT:
                    LoadingBuilder.builder().message(getString(R.string.creating_coedit_ppt)).build().show(getSupportFragmentManager());
                    break;
                case markdown:
                    LoadingBuilder.builder().message(getString(R.string.creating_markdown)).build().show(getSupportFragmentManager());
                    break;
                case flowchart:
                    LoadingBuilder.builder().message(getString(R.string.creating_flowchart)).build().show(getSupportFragmentManager());
                    break;
            }
        }

    }

    /**
     * Each call builds fresh params, including a new click listener, and replaces the old ones.
     * The right button's enabled state comes from hasName at that moment. It always returns true.
     */
    @Override
    public boolean initActionContent() {
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder()
                .title(getActionTitle())
                .leftText(getString(R.string.cancel))
                .rightText(getString(R.string.new_create))
                .rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is read from the field when the button is tapped, not when the
                        // listener was built, so the latest text is used.
                        createItem(nameInput.getText().toString());
                    }
                }).build();
        ActionLayoutManager actionLayoutManager = getActionLayoutManager();
        actionLayoutManager.setParams(params);
        actionLayoutManager.setRightEnabled(hasName());
        return true;
    }

    @Override
    public String getPageName() {
        // Gives "class com.cybezo.file.creatfolder.CreateNewFolderActivity", including the "class "
        // prefix from Class.toString().
        return CreateNewFolderActivity.class.toString();
    }

    /**
     * Folder results are posted with runOnUiThread before any dialog is shown.
     */
    @Override
    public void onFolderCreated(FolderItem fileItem, SpaceLocation location) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.builder().message(getString(R.string.create_folder_success)).type(LoadingBuilder.Type.success)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // The created folder goes to finishWithItem only after the success
                                // dialog is dismissed.
                                presenter.finishWithItem(fileItem);
                            }
                        })
                        .build().show(getSupportFragmentManager());
            }
        });
    }

    @MainThread
    @Override
    public void onFileCreated(final FileItem fileItem, SpaceLocation location, CreateType type) {
        // The message comes from the presenter's create type, not from the type argument.
        // newFolder has no case here, so for that type the success dialog would show an empty
        // message.
        String message = "";
        switch (presenter.getCreateType()) {
            case ydoc:
                message = getString(R.string.create_yiqixie_doc_success);
                break;
            case yxls:
                message = getString(R.string.create_yiqixie_excel_success);
                break;
            case CoEditDoc:
                message = getString(R.string.create_coedit_doc_success);
                break;
            case CoEditXls:
                message = getString(R.string.create_coedit_xls_success);
                break;
            case CoEditPPT:
                message = getString(R.string.create_coedit_ppt_success);
                break;
            case markdown:
                message = getString(R.string.create_coedit_markdown_success);
                break;
            case flowchart:
                message = getString(R.string.create_coedit_flowchart_success);
                break;
        }


        // finishWithItem runs only when this dialog is dismissed, so the result waits for the
        // dialog to close.
        LoadingBuilder.builder().message(message).type(LoadingBuilder.Type.success).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                presenter.finishWithItem(fileItem);
            }
        })
                .build().show(getSupportFragmentManager());
    }

    /**
     * The exception's message is shown as an error dialog. Nothing finishes the activity, so the
     * user can edit the name and try again.
     */
    @Override
    public void onCreateFailed(Exception e, String name, CreateType type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.builder().message(e.getMessage())
                        .type(LoadingBuilder.Type.error).build().show(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied right after super.finish, so every finish, including
        // finishWithItem's, slides out downward.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden and focus cleared whenever the activity pauses, so the keyboard
        // does not stay open over the next screen.
        SystemHelper.hideSoftInput(nameInput);
        nameInput.clearFocus();
    }
}
