/*
 * Binds file and folder bookmark rows into FileInfoHolder. The holder gets item flags, a
 * description or a sensitive-content warning, a no-permission name and icon when the bookmark has
 * no item, and an offline download tag for files. It also gets a more button that reports the
 * bookmark and its position to the listener set through setItemClickListener. Text, color and tag
 * visibility are set on both branches, so a recycled holder does not keep the previous row's
 * state.
 */
package com.cybezo.file.bookmark.delegate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.common.logger.Logger;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.file.folderlist.holder.OfflineRunnable;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;

public class BookMarkFolderFileDelegate extends BookMarkBaseItemDelegate {
    ItemClickListener<BookMarkItem> itemClickListener;
    private UserInfo userInfo;
    private Drawable divider;
    /**
     * Holds the same context the base class returns from getContext().
     */
    private Context context2;
    public BookMarkFolderFileDelegate(Context context) {
        super(context);
        divider = ContextCompat.getDrawable(context,R.drawable.item_divider_space_folder_v2);
        userInfo = SettingProvider.getContact(context);
        context2=context;

    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup viewGroup) {
        return new FileInfoHolder(getContext(),LayoutInflater.from(getContext()).inflate(R.layout.file_item, viewGroup, false));
    }

    @Override
    protected void bindItem(@NonNull final BookMarkItem bookMarkItem, final int position, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof FileInfoHolder) {
            FileInfoHolder holder = (FileInfoHolder) viewHolder;
            BaseItem item =  bookMarkItem.getItem();
            if(item != null) {
                // Encryption state is bound only when the item exists. bindItemFlags below still
                // receives a possibly null item.
                holder.bindAntiVirus(item, item.is_encrypted);
            }
            holder.bindItemFlags( item, false, true);
            // True only for a FileItem; a null item or a folder leaves it false.
            boolean isFile=false;
            if(item instanceof FileItem){
                isFile=true;
            }
            // A sensitive-invalid file shows the warning in red. Otherwise the normal description
            // and subtitle color are set again, so a reused row does not stay red.
            if(isFile&&(((FileItem)item).isSensitiveInvalid()) ){
                holder.dateView.setText(context2.getResources().getString(com.cybezo.base.R.string.item_sensitive_detect_tips));
                holder.dateView.setTextColor(Color.parseColor("#FF5555"));
            }else {
                ItemHolderTools.bindItemDescription(getContext(),  item, holder.dateView, holder.dateView, false,PermissionsManager.isPermissionMissing(item));
                holder.dateView.setTextColor(context2.getResources().getColor(com.cybezo.base.R.color.apapter_item_subtitle_selecter));
            }

            // Runs after bindItemFlags, so it overrides the name and icon set there.
            if( bookMarkItem.getItem()==null){
                holder.nameView.setText( bookMarkItem.getItem_name());
                holder.thumbView.setImageResource(R.drawable.vector_type_file_no_permission );
            }
            // Offline state applies only to files. Folders and missing items hide the tag and tag
            // it with the bookmark.
            if (item!=null&&(!item.isFolder())&&isFile) {
                holder.bindOffline(item, userInfo, new OfflineRunnable((FileItem) item, holder.downloadTagView, context2));
            } else {
                holder.downloadTagView.setTag(bookMarkItem);
                holder.downloadTagView.setVisibility(View.GONE);
            }
            holder.setDividerDrawable(decorateDrawable(bookMarkItem, divider));
            holder.setDividerVisible(true);
            // The listener captures the position and bookmark from this bind and reads
            // itemClickListener only at click time.
            holder.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("itemMoreClick:" + bookMarkItem.getItem_type());
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v,bookMarkItem,position);
                    }
                }
            });
        }

    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof BookMarkItem && ((BookMarkItem)o).isType(BookMarkType.file,BookMarkType.folder);
    }

    public void setItemClickListener(ItemClickListener<BookMarkItem> itemClickListener){
        this.itemClickListener = itemClickListener;
    }
}
