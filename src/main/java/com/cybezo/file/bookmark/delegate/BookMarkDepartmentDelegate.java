/*
 * Binds department bookmark rows through DepartmentSpaceHolderV2 with the shared space divider.
 * The user's contact settings are read once in the constructor, so a later change is not seen by
 * this delegate.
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
import com.cybezo.file.space.holder.DepartmentSpaceHolderV2;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;

public class BookMarkDepartmentDelegate extends BookMarkBaseItemDelegate {
    private UserInfo userInfo;
    private Drawable divider;

    public BookMarkDepartmentDelegate(Context context) {
        super(context);
        userInfo = SettingProvider.getContact(context);
        divider = ContextCompat.getDrawable(context,R.drawable.item_divider_space_folder_v2);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup viewGroup) {
        return new DepartmentSpaceHolderV2(LayoutInflater.from(getContext()).inflate(R.layout.department_item_v2, viewGroup, false));
    }

    @Override
    protected void bindItem(@NonNull BookMarkItem bookMarkItem, int position, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof DepartmentSpaceHolderV2) {
            DepartmentSpaceHolderV2 holder = (DepartmentSpaceHolderV2) viewHolder;
            // The flag passed is whether the user's space department status equals 1.
            holder.bindBookmark(bookMarkItem, userInfo.getSpaceDepartmentStatus() == 1);
            holder.setDivider(decorateDrawable(bookMarkItem,divider));
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof BookMarkItem && ((BookMarkItem)o).isType(BookMarkType.department);
    }
}
