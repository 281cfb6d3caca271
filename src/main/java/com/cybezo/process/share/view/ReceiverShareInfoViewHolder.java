/*
 * Drives the receiving side of a share page. It binds its views once in the constructor, then lets
 * a caller switch between loading, error and content states. Inside the content it shows one of
 * three panels at a time: password, file or invalid share. Share data comes in through
 * bindShareInfo for the header and showShareState for the item preview, and clicks go to listeners
 * the caller attaches. The password field gets its watcher and visibility toggle from
 * initPasswordPanel.
 */
package com.cybezo.process.share.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.process.ShareProcess;

public class ReceiverShareInfoViewHolder {

    /**
     * Used for string lookups and to get the image loader instance.
     */
    private Context context;

    @ViewBind(id = R.id.loading)
    private View mLoading;
    @ViewBind(id = R.id.share_content)
    private View shareInfoArea;

    @ViewBind(id = R.id.tv_in_collab)
    private TextView tvInCollab;

    @ViewBind(id = R.id.errorView)
    private View errorView;
    @ViewBind(id = R.id.tvError)
    private TextView tvError;

    /**
     * panel_invalid, panel_file and panel_password are the three content panels; each show method
     * makes one visible and hides the other two.
     */
    @ViewBind(id = R.id.panel_invalid)
    private View panel_invalid;

    @ViewBind(id = R.id.panel_file)
    private View panel_file;

    @ViewBind(id = R.id.name)
    private TextView tvName;

    @ViewBind(id = R.id.tv_title)
    private TextView tvTitle;

    @ViewBind(id = R.id.tv_serial_number)
    private TextView tvSerialNum;

    @ViewBind(id = R.id.tv_msg)
    private TextView tvMsg;

    @ViewBind(id = R.id.tv_time)
    private TextView tvTime;

    @ViewBind(id = R.id.viewfile)
    private Button viewFile;

    @ViewBind(id = R.id.save_file)
    private View saveFile;

    /**
     * confirmPwd and password are package-private rather than private, so same-package code can
     * reach them directly.
     */
    @ViewBind(id = R.id.confirmpwd)
    Button confirmPwd;

    @ViewBind(id = R.id.password)
    EditText password;

    @ViewBind(id = R.id.file_preview)
    private ImageView file_preview;

    @ViewBind(id = R.id.ll_in_collab)
    private View llInCollab;

    @ViewBind(id = R.id.panel_password)
    private View panel_password;

    /**
     * Wrong-password notice; showWrongPassword makes it visible and only initPasswordPanel hides
     * it again.
     */
    @ViewBind(id = R.id.ll_wrong_psw)
    private View ll_wrong_psw;

    @ViewBind(id = R.id.iv_view_psw)
    private ImageView iv_view_psw;

    public ReceiverShareInfoViewHolder(Context context, View view) {
        this.context = context;
        // Must run before any other method, since every view field is filled here.
        ViewBinder.bind(this, view);
    }

    /**
     * Resets the content so no panel shows and the wrong-password notice is hidden, then wires the
     * password field; each call registers a further TextWatcher.
     */
    public void initPasswordPanel() {
        panel_password.setVisibility(View.GONE);
        panel_invalid.setVisibility(View.GONE);
        ll_wrong_psw.setVisibility(View.GONE);
        confirmPwd.setEnabled(true);

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the button background tracks the text: empty text gives the gray shape, any
                // text the blue one, and the button stays enabled either way.
                if (password.getText().toString().equals("")) {
                    confirmPwd.setBackgroundResource(R.drawable.bg_shape_gray_rectangle);
                } else {
                    confirmPwd.setBackgroundResource(R.drawable.bg_shape_blue_rectangle);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        iv_view_psw.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               // Toggles only between these two exact input-type
                                               // combinations; with any other input type the field
                                               // and its icon are left unchanged.
                                               if (password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                                                   //show->hidden
                                                   password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                   iv_view_psw.setImageResource(R.drawable.vector_share_hidden_psw);
                                               } else if (password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                                                   //hidden->show
                                                   password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                                   iv_view_psw.setImageResource(R.drawable.vector_share_view_psw);

                                               }
                                               // Changing the input type can move the cursor, so it
                                               // is put back after the last character.
                                               password.setSelection(password.length());
                                           }
                                       }
        );
    }

    /**
     * Fills the header with title, serial number, creation time and optional message. A null item
     * falls into the file branch, so the title uses the file wording.
     */
    public void bindShareInfo(ShareProcess shareProcess) {
        BaseItem resultItem = shareProcess.share_link.item;
        if (resultItem != null && resultItem.isFolder()) {
            String s = shareProcess.share_link.owner.getName();
            String s1 = context.getString(R.string.someone_share_folder_to_you_with_blank, shareProcess.share_link.owner.getName());
            // Highlights the owner's name inside the formatted sentence with a fixed color.
            SpannableHelper.setHighlightText(tvTitle, s, s1, Color.parseColor("#5a8dff"));
        } else {
            String s = shareProcess.share_link.owner.getName();
            String s1 = context.getString(R.string.someone_share_file_to_you_with_blank, shareProcess.share_link.owner.getName());
            SpannableHelper.setHighlightText(tvTitle, s, s1, Color.parseColor("#5a8dff"));
        }
        tvSerialNum.setText(shareProcess.serial_number);
        // The multiply is done as a long, so a created value of 3000000 becomes 3000000000 instead
        // of overflowing int.
        tvTime.setText(TimeUtils.formatTime(shareProcess.created * 1000L));
        // An empty or null description hides the message line instead of leaving a blank row.
        if (!TextUtils.isEmpty(shareProcess.description)) {
            tvMsg.setText(shareProcess.description);
            tvMsg.setVisibility(View.VISIBLE);
        } else {
            tvMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the panel from is_valid: a valid share shows the file panel, anything else the invalid
     * panel. If the share is valid but has no item, the file panel still appears with whatever
     * name and icon it showed before.
     */
    public void showShareState(ShareProcess shareProcess) {
        DataTypes.SharedLink link = shareProcess.share_link;

        if (shareProcess.is_valid) {
            BaseItem resultItem = link.item;
            if (resultItem != null) {
                // Folders get an open action and folder collaboration text; other items get a
                // preview action and file wording. In both cases the trailing link phrase is
                // highlighted.
                if (link.item.isFolder()) {
                    viewFile.setText(R.string.open);
                    String s1 = context.getString(R.string.view_collab_folder);
                    String s = context.getString(R.string.you_are_collaber_of_the_folder_you_could)
                            + context.getString(R.string.word_spacing) + s1;
                    SpannableHelper.setHighlightText(tvInCollab, s1, s, Color.parseColor("#5a8dff"));
                } else {
                    viewFile.setText(R.string.preview);
                    String s1 = context.getString(R.string.view_collab_file);
                    String s = context.getString(R.string.you_are_collaber_of_the_file_you_could)
                            + context.getString(R.string.word_spacing) + s1;
                    SpannableHelper.setHighlightText(tvInCollab, s1, s, Color.parseColor("#5a8dff"));
                }
                tvName.setText(resultItem.name);
                // Generic type icon, used as the thumbnail placeholder and as the fallback image
                // for files.
                int drawableId = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(resultItem));
                if (resultItem instanceof FileItem) {
                    if (FileIconUtils.shouldShowThumbnail(context, resultItem)) {
                        // Thumbnails are requested only for FileItems that FileIconUtils accepts,
                        // keyed by file version and item id at the image_128 size.
                        ImageLoaderHelper.getInstance(context).loadThumbnail(file_preview, ((FileItem) resultItem).getFile_version_key(), resultItem.id, PreviewType.Category.image_128, drawableId);
                    } else {
                        // Stops any earlier load into this ImageView so it cannot later replace
                        // the static icon set next.
                        ImageLoaderHelper.getInstance(context).cancelLoad(file_preview);
                        file_preview.setImageResource(drawableId);
                    }
                } else {
                    // Non-file items always get the fixed folder icon, not drawableId.
                    ImageLoaderHelper.getInstance(context).cancelLoad(file_preview);
                    file_preview.setImageResource(R.drawable.vector_type_folder_personal);
                }
            }
            panel_password.setVisibility(View.GONE);
            panel_file.setVisibility(View.VISIBLE);
            panel_invalid.setVisibility(View.GONE);

        } else {
            panel_password.setVisibility(View.GONE);
            panel_file.setVisibility(View.GONE);
            panel_invalid.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The notice stays visible on later showPasswordPanel calls until initPasswordPanel hides it.
     */
    public void showWrongPassword() {
        ll_wrong_psw.setVisibility(View.VISIBLE);
        showPasswordPanel();
    }

    public void showPasswordPanel() {
        panel_password.setVisibility(View.VISIBLE);
        panel_file.setVisibility(View.GONE);
        panel_invalid.setVisibility(View.GONE);
        // Focuses the field and raises the soft keyboard so the user can type at once.
        password.requestFocus();
        SystemHelper.showSoftInput(password);
    }

    public void showInvalidPanel() {
        panel_password.setVisibility(View.GONE);
        panel_file.setVisibility(View.GONE);
        panel_invalid.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        // Leaves errorView unchanged; only showLoading hides it.
        shareInfoArea.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
    }

    public void showLoading() {
        shareInfoArea.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Does not hide shareInfoArea, so it depends on showLoading having hidden it first.
     */
    public void showError(String message) {
        mLoading.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        tvError.setText(message);
    }

    /**
     * Returns the raw, untrimmed text, which is empty when nothing is typed.
     */
    public String getPasswordText() {
        return password.getText().toString();
    }

    public void setConfirmPwdClickListener(View.OnClickListener listener) {
        confirmPwd.setOnClickListener(listener);
    }

    public void setViewFileClickListener(View.OnClickListener listener) {
        viewFile.setOnClickListener(listener);
    }

    public void setSaveFileClickListener(View.OnClickListener listener) {
        saveFile.setOnClickListener(listener);
    }

    public void setCollabClickListener(View.OnClickListener listener) {
        llInCollab.setOnClickListener(listener);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row takes no layout space.
     */
    public void setCollabVisible(boolean visible) {
        llInCollab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSaveFileVisible(boolean visible) {
        saveFile.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        tvTitle.setOnClickListener(listener);
    }
}
