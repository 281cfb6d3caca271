/*
 * Binds bookmark rows for external users and enterprises through ExternalCoactorItemHolderV2. It
 * reuses the folder_home_common_item layout and the shared space divider, with decorateDrawable
 * applied per item.
 */
package com.cybezo.file.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.file.R;
import com.cybezo.file.folderlist.home.ExternalCoactorItemHolderV2;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;

public class BookMarkExternalCoactorDelegate extends BookMarkBaseItemDelegate {
    private Drawable divider;

    public BookMarkExternalCoactorDelegate(Context context) {
        super(context);
        divider = ContextCompat.getDrawable(context,R.drawable.item_divider_space_folder_v2);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup viewGroup) {
        return new ExternalCoactorItemHolderV2(LayoutInflater.from(getContext()).inflate(R.layout.folder_home_common_item,viewGroup,false));
    }

    @Override
    protected void bindItem(@NonNull BookMarkItem bookMarkItem, int position, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ExternalCoactorItemHolderV2) {
            ExternalCoactorItemHolderV2 holder = (ExternalCoactorItemHolderV2) viewHolder;
            holder.bindBookmark(bookMarkItem);
            holder.setDivider(decorateDrawable(bookMarkItem,divider));
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof BookMarkItem && ((BookMarkItem)o).isType(BookMarkType.user,BookMarkType.enterprise);
    }
}
