/*
 * Binds one file search result row. The constructor looks up every view once. bindSearchItem fills
 * the name, date, thumbnail, path and the optional hint, description, content, hit-count and tag
 * rows, showing or hiding each one. loadThumbnail is called separately, at bind time, to load a
 * remote thumbnail or fall back to the type icon. getBindData returns the last bound SearchItem.
 */
package com.cybezo.file.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.framework.view.ClipLabels;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.holder.OfflineRunnable;
import com.cybezo.model.item.ActionStatus;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.widget.view.AutoFitPathTextView;

public final class FileSearchInfoHolder extends BaseItemHolder {

    private ImageView thumbView;
    public ImageView antiVirusView;
    private TextView nameView;
    private TextView dateView;
    private TextView contentView;
    private Context context;
    /**
     * The last item passed to bindSearchItem, returned by getBindData. It is null until the first
     * bind.
     */
    private SearchItem searchItem;
    private TextView hintNameView;
    private TextView hintContentView;
    private TextView hitDescView;
    public ImageView downloadTagView;
    private AutoFitPathTextView pathView;
    private ClipLabels labelsView;

    /**
     * contentView, thumbView and downloadTagView are null-checked before use, so layouts may leave
     * them out. The other views are used without checks.
     */
    public FileSearchInfoHolder(Context context, View convertView) {
        super(convertView);
        this.context = context;
        thumbView = (ImageView) convertView.findViewById(R.id.album_thumb);
        antiVirusView = (ImageView) convertView.findViewById(R.id.iv_anti_virus);
        nameView = (TextView) convertView.findViewById(R.id.album_name);
        dateView = (TextView) convertView.findViewById(R.id.album_date);
        contentView = (TextView) convertView.findViewById(R.id.searchContent);
        hintNameView = (TextView) convertView.findViewById(R.id.hintName);
        hintContentView = (TextView) convertView.findViewById(R.id.hintContent);
        hitDescView = (TextView) convertView.findViewById(R.id.hit_desc);
        downloadTagView = (ImageView) convertView.findViewById(R.id.iv_download_tag);
        pathView = (AutoFitPathTextView) convertView.findViewById(R.id.album_path);
        labelsView = (ClipLabels) convertView.findViewById(R.id.label);
    }


    public void bindSearchItem(SearchItem searchItem) {
        this.searchItem = searchItem;
        BaseItem item = searchItem.getItem();
        //高亮
        if (searchItem.getHighlighted_name() != null)
            SpannableHelper.setHighlightText(nameView, searchItem.getHighlighted_name());
        else
            nameView.setText(item.getName());
        bindDate(item);
        // The permission-missing flag is passed along so the thumb and path views can show a
        // restricted state.
        ItemHolderTools.setItemThumb(context, item, thumbView, PermissionsManager.isPermissionMissing(item));
        ItemHolderTools.bindItemPath(context, item, pathView, PermissionsManager.isPermissionMissing(item));
        antiVirusView.setVisibility(item.is_encrypted ? View.VISIBLE : View.GONE);
        if (searchItem.getAction_user() != null) {
            String hint;
            // Only the "created" action type picks the create string. Any other value, including
            // null, uses the modify string.
            if (ActionStatus.ActionType.created.name().equals(searchItem.getAction_type())) {
                hint = context.getString(R.string.search_hit_names_create, searchItem.getAction_user());
            } else {
                hint = context.getString(R.string.search_hit_names_modify, searchItem.getAction_user());
            }
            hintNameView.setVisibility(View.VISIBLE);
            SpannableHelper.setHighlightText(hintNameView, hint);
        } else {
            hintNameView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(searchItem.highlighted_description)) {
            hitDescView.setVisibility(View.GONE);
        } else {
            hitDescView.setVisibility(View.VISIBLE);
            // The description is prefixed with the localized label and colon before highlight
            // markup is applied.
            SpannableHelper.setHighlightText(hitDescView, context.getString(R.string.description) + context.getString(R.string.colon) + searchItem.highlighted_description);
        }
        if (contentView != null) {
            if (searchItem.getContent() != null) {
                contentView.setVisibility(View.VISIBLE);
                //高亮
                SpannableHelper.setHighlightText(contentView, searchItem.getContent());
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
        // A hit count of zero or less hides the row.
        if (searchItem.getHit_num() > 0) {
            String text = context.getString(R.string.search_hit_numbers, String.valueOf(searchItem.getHit_num()));
            hintContentView.setVisibility(View.VISIBLE);
            // The whole text is passed as the highlight, so the full line is coloured.
            SpannableHelper.setHighlightText(hintContentView, text, text, SpannableHelper.HIGHLIGHT_COLOR);
        } else {
            hintContentView.setVisibility(View.GONE);
        }
        if (!CollectionUtils.isCollectionEmpty(searchItem.highlighted_tags)) {
            labelsView.setVisibility(View.VISIBLE);
            labelsView.setLabels(context, searchItem.highlighted_tags, true);
        } else {
            labelsView.setVisibility(View.GONE);
        }
    }

    public void bindDate(BaseItem item) {
        ItemHolderTools.setItemInfo(context, item, dateView, PermissionsManager.isPermissionMissing(item));
    }

    /**
     * The type icon is computed first. A remote thumbnail is requested only for a FileItem that
     * has a version key and that shouldShowThumbnail allows.
     */
    public void loadThumbnail(BaseItem item) {
        if (thumbView != null) {
            // The type icon also serves as the placeholder for the remote thumbnail.
            int icon = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item));
            if (item instanceof FileItem) {
                FileItem fileItem = (FileItem) item;
                String key = fileItem.getFile_version_key();
                if (key != null && FileIconUtils.shouldShowThumbnail(context, item)) {
                    ImageLoaderHelper.getInstance(context).loadThumbnail(thumbView, key, item.id, PreviewType.Category.image_64, icon);
                    return;
                }
            }
            // Any pending load is cancelled before the icon is set, so that a recycled view does
            // not later receive the previous item's thumbnail.
            ImageLoaderHelper.getInstance(context).cancelLoad(thumbView);
            thumbView.setImageResource(icon);
        }
    }

    private Resources getContextResources() {
        return context.getResources();
    }

    @Override
    public Object getBindData() {
        return searchItem;
    }


    /**
     * Does nothing when the layout has no download tag view. Otherwise ItemHolderTools sets the
     * offline tag from the user, the item and the runnable.
     */
    public void bindDownloadTag(BaseItem item, UserInfo user, OfflineRunnable runnable) {
        if (downloadTagView != null) {
            ItemHolderTools.bindOfflineTag(context, user, item, downloadTagView, runnable);
        }
    }
}
