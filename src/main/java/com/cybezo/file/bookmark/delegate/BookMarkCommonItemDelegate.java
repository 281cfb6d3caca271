/*
 * Binds bookmark rows for the personal (own) and collaboration spaces. The name comes from
 * ItemHolderTools.getSpaceName, and the subtitle comes from the item count in the bookmark's Data.
 * Only a personal bookmark can show the no-permission text, when it is forbidden. The row's
 * divider is stored in the holder and returned to the list decoration.
 */
package com.cybezo.file.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;

public class BookMarkCommonItemDelegate extends BookMarkBaseItemDelegate {
    private Drawable divider;

    public BookMarkCommonItemDelegate(Context context) {
        super(context);
        divider = ContextCompat.getDrawable(context,R.drawable.item_divider_space_folder_v2);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.folder_home_common_item,viewGroup,false));
    }

    @Override
    protected void bindItem(@NonNull BookMarkItem bookMarkItem, int position, @NonNull RecyclerView.ViewHolder viewHolder) {
        Context context = getContext();
        if (viewHolder instanceof ViewHolder) {
            String itemName;
            String subName;
            int iconId;

            // Example: an own bookmark whose Data has item_count 3 shows folder_file_counts with
            // 3, and null Data or a count of 0 shows folder_file_empty.
            if (bookMarkItem.isType(BookMarkType.own)) {
                iconId = R.drawable.vector_item_icon_internal_personal;
                SpaceType spaceType = new SpaceType(SpaceType.Type.personal_space);
                itemName = ItemHolderTools.getSpaceName(context, spaceType);
                if (bookMarkItem.isForbidden()) {
                    subName = context.getString(R.string.has_no_permission_or_has_been_deleted);
                } else {
                    BookMarkItem.Data personalSpaceData = bookMarkItem.getOwn();
                    int items = (personalSpaceData == null ? 0 : personalSpaceData.getItem_count());
                    subName = items <=0 ?   context.getString(R.string.folder_file_empty):
                            context.getString(R.string.folder_file_counts, items);
                }
            } else {
                // Every bookmark that is not own lands here, and isForViewType lets in only collab
                // besides own.
                iconId = R.drawable.vector_item_icon_internal_cooperation;
                itemName = ItemHolderTools.getSpaceName(context, new SpaceType(SpaceType.Type.collab_space));
                int items =  bookMarkItem.getCollab() == null ? 0 : bookMarkItem.getCollab().getItem_count();
                // Collaboration uses the folder-only strings, while personal uses the folder_file
                // ones.
                subName = items <=0 ? context.getString(R.string.folder_empty):
                        context.getString(R.string.folder_counts, items);
            }
            ((ViewHolder) viewHolder).bind(itemName, subName, iconId, decorateDrawable(bookMarkItem ,divider));
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof BookMarkItem && ((BookMarkItem)o).isType(BookMarkType.collab,BookMarkType.own);
    }

    /**
     * Views found by id may be null, so bind checks each before use. The decoration stays null
     * until the first bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface{

        private  TextView nameView;
        private  TextView descView;
        private  ImageView iconView;
        private Drawable decoration;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            iconView = (ImageView) itemView.findViewById(R.id.company_icon);
        }

        public void bind(String name,String subName,int iconId,Drawable itemDecoration) {
            if (nameView != null) {
                nameView.setText(name);
            }

            if (descView != null) {
                descView.setText(subName);
                descView.setVisibility(View.VISIBLE);
            }

            if (iconView != null) {
                iconView.setImageResource(iconId);
            }

            decoration = itemDecoration;
        }

        @Override
        public Drawable getDividerDrawable(int position) {
            return decoration;
        }
    }
}
