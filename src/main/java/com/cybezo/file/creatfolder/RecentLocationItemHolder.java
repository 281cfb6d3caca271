/*
 * Displays one SpaceLocation as a row. The icon is chosen first by whether the location is inside
 * a folder, then by which kind of space it is. The title is the folder's name, or the space name
 * from ItemHolderTools when there is no folder. getBindData returns the location last passed to
 * bind.
 */
package com.cybezo.file.creatfolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.file.R;
import com.cybezo.model.FileType;
import com.cybezo.model.SpaceType;
import com.cybezo.model.space.SpaceLocation;

public class RecentLocationItemHolder extends BaseItemHolder {
    public Context context;
    public ImageView thumbnail;
    public TextView nameView;
    private SpaceLocation location;

    @Override
    public Object getBindData() {
        return getLocation();
    }

    public RecentLocationItemHolder(Context context, View convertView) {
        super(convertView);
        this.context = context;
        thumbnail = (ImageView) convertView.findViewById(R.id.selected_album_thumb);
        nameView = (TextView) convertView.findViewById(R.id.selected_name);
    }


    /**
     * The checks run in order, and the first match wins, so a location inside a folder always gets
     * a file-type icon even when a space check would also match. If no check matches, the
     * thumbnail keeps whatever image it had before, which in a recycled row may belong to another
     * location.
     */
    public void bind(SpaceLocation location) {
        this.location = location;
        if (location.isInFolder()) {
            thumbnail.setImageResource(ImageLoaderHelper.getFileIconRes(getFileType(this.location)));
        } else if (location.isPersionalSpace()) {
            thumbnail.setImageResource(R.drawable.vector_item_icon_internal_personal);
        } else if (location.isCollabSpace()) {
            thumbnail.setImageResource(R.drawable.vector_item_icon_internal_cooperation);
        } else if (location.isDepartmentSpace()) {
            thumbnail.setImageResource(R.drawable.vector_item_icon_internal_department);
        } else if (location.isExternalSpace()) {
            thumbnail.setImageResource(R.drawable.vector_item_icon_external_enterprise);
        }
        nameView.setText(getTitle(context, location));
    }


    public SpaceLocation getLocation() {
        return location;
    }

    /**
     * With a folderItem, the type comes from FileIconUtils. Otherwise spaceType.type is compared
     * with the enum constant names; for example, "collab_space" gives collab_folder. Any other
     * string, including null, falls through to persional_folder.
     */
    private FileType getFileType(SpaceLocation item) {
        if (item.folderItem != null) {
            return FileIconUtils.getFileType(item.folderItem);
        }
        if (SpaceType.Type.department_space.name().equals(item.spaceType.type)) {
            return FileType.department_folder;
        } else if (SpaceType.Type.collab_space.name().equals(item.spaceType.type)) {
            return FileType.collab_folder;
        } else if (SpaceType.Type.external_space.name().equals(item.spaceType.type)) {
            return FileType.external_collab_folder;
        } else {
            return FileType.persional_folder;
        }
    }

    /**
     * The folder name wins over the space name whenever a folderItem is present.
     */
    private String getTitle(Context context, SpaceLocation item) {
        if (item.folderItem != null) {
            return item.folderItem.name;
        }
        return ItemHolderTools.getSpaceName(context, item.spaceType);
    }
}
