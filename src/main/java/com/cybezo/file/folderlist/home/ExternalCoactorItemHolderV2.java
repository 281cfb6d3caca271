/*
 * Row holder for an external collaborator, either a user or an enterprise, showing a name, a
 * folder-count description and an icon that tells the two kinds apart. bindCoactor fills the row
 * from a collaborator entry. bindBookmark either shows a forbidden bookmark with a no-permission
 * message or turns the bookmark into a collaborator entry and binds that. The holder also hands a
 * divider drawable to ListDividerItemDecoration, which ExternalCoactorItemDelegate sets on each
 * bind.
 */
package com.cybezo.file.folderlist.home;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;

public class ExternalCoactorItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {

    private TextView nameView;
    private TextView descView;
    private ImageView iconView;
    private Drawable divider;

    /**
     * Each view may be absent from the inflated layout, so later setters check for null before
     * use.
     */
    public ExternalCoactorItemHolderV2(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        iconView = (ImageView) itemView.findViewById(R.id.company_icon);
    }

    public void setName(CharSequence name) {
        if (nameView != null)
            nameView.setText(name);
    }

    public void bindCoactor(DataTypes.ExternalCoactor externalCoactor) {
        setName(externalCoactor.getName());
        if (descView != null) {
            // The description is made visible here because the forbidden bookmark branch does not
            // change its visibility.
            descView.setVisibility(View.VISIBLE);
            int count = externalCoactor.getFolderCount();
            // A count of zero or less shows the empty-folder text; a count of 3 shows the
            // folder-count string formatted with 3.
            if (count <= 0) {
                descView.setText(R.string.folder_empty);
            } else {
                descView.setText(itemView.getResources().getString(R.string.folder_counts, count));
            }
        }
        if (iconView != null) {
            // An entry with a user gets the user icon; any entry without one gets the enterprise
            // icon.
            if (externalCoactor.user != null) {
                iconView.setImageResource(R.drawable.vector_item_icon_external_user);
            } else {
                iconView.setImageResource(R.drawable.vector_item_icon_external_enterprise);
            }
        }
    }

    public void bindBookmark(BookMarkItem bookmark) {
        if (bookmark.isForbidden()) {
            setName(bookmark.getItem_name());
            if (descView != null)
                descView.setText(R.string.has_no_permission_or_has_been_deleted);
            if (iconView != null) {
                // A forbidden bookmark of neither type keeps whatever icon the view already had.
                if (bookmark.isType(BookMarkType.enterprise))
                    iconView.setImageResource(R.drawable.vector_item_icon_external_enterprise);
                else if (bookmark.isType(BookMarkType.user))
                    iconView.setImageResource(R.drawable.vector_item_icon_external_user);
            }
        } else {
            // The bookmark's enterprise and user are wrapped in a new ExternalCoactor, so the icon
            // again depends on whether the user is non-null.
            bindCoactor(new DataTypes.ExternalCoactor(bookmark.getEnterprise(), bookmark.getUser()));
        }
    }

    @Override
    public Drawable getDividerDrawable(int id) {
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }
}
