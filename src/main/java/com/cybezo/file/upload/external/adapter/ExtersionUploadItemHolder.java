/*
 * Row holder showing a file's editable name and its thumbnail. As its own TextWatcher, it writes
 * each edit back into the bound UploadFileBeen and then tells the optional rename listener. bind
 * must run before any text change, because afterTextChanged writes to the bound bean.
 */
package com.cybezo.file.upload.external.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.ext.utils.Utils;
import com.cybezo.file.R;
import com.cybezo.file.upload.external.common.OnFileBeenRenameListener;
import com.cybezo.model.FileType;
import com.cybezo.model.UploadFileBeen;

public class ExtersionUploadItemHolder extends BaseItemHolder implements TextWatcher {

    private TextView dateView;
    private ImageView thumbView;
    private EditText nameEdit;
    private Context context;
    private UploadFileBeen fileBeen;
    /**
     * Returns the bean from the last bind, or null before the first bind.
     */
    @Override
    public Object getBindData() {
        return getFileBeen();
    }

    public ExtersionUploadItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        dateView = (TextView) itemView.findViewById(R.id.album_date);
        nameEdit = (EditText) itemView.findViewById(R.id.album_name);
        thumbView = (ImageView) itemView.findViewById(R.id.album_thumb);
    }

    public void bind(UploadFileBeen fileBeen) {
        // The bean is switched first. setText then runs while a watcher from an earlier bind may
        // still be attached, and that echo writes the new bean's own name back onto it. Removing
        // before adding keeps exactly one watcher registration across rebinds.
        this.fileBeen = fileBeen;
        if (nameEdit != null){
            nameEdit.setText(fileBeen.getName());
            nameEdit.removeTextChangedListener(this);
            nameEdit.addTextChangedListener(this);
        }
        if (thumbView != null)
            loadThumbnail(fileBeen.getPath());
    }

    public void setDisplayName(String filePath) {
        // Any failure while formatting or setting the name is printed and the field is left as it
        // was; subclasses can change the text by overriding formatDisplayName.
        try {
            String displayName = formatDisplayName(filePath);
            nameEdit.setText(displayName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSizeText(String filePath) {
        dateView.setText(Utils.formatSize(SystemHelper.getFileSize(filePath), context.getString(R.string.no_limited)));
    }

    public void loadThumbnail(String filePath) {
        // The file-type icon is both the placeholder for images the device can decode and the
        // final picture for every other file. In that second case the view's pending image load is
        // cancelled before the icon is set.
        int iconResId = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(filePath));

        if (FileType.isImageDeviceSupport(FileIconUtils.getFileExtension(filePath))) {
            ImageLoaderHelper.getInstance(context).loadImage(thumbView, filePath, iconResId);
        } else {
            ImageLoaderHelper.getInstance(context).cancelLoad(thumbView);
            thumbView.setImageResource(iconResId);
        }
    }

    protected String formatDisplayName(String filePath) {
        return SystemHelper.getFileName(filePath);
    }

    public UploadFileBeen getFileBeen() {
        return fileBeen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including one that leaves the name empty, is stored on the bean immediately;
        // SelectAndUploadFragment's allFilesNamed check relies on this.
        fileBeen.setName(s.toString());
        if(renameListener != null)
            renameListener.onFileRenamed(fileBeen);
    }

    /**
     * Null unless set, in which case edits only update the bean.
     */
    OnFileBeenRenameListener renameListener;
    public void setRenameListener(OnFileBeenRenameListener renameListener) {
        this.renameListener = renameListener;
    }
}
