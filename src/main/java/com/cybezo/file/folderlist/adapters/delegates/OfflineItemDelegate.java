/*
 * Binds offline copies into the same file_item row layout used for regular files, wrapped in a
 * SwipeViewHolder with a fixed two-button swipe menu. Each row reads its display data from the
 * wrapped fileItem, and the download tag is always shown. When a MultiSelectPresenter is set and
 * in select mode, rows switch to checkbox mode and swiping is off. There is no swipe flag here, so
 * select mode depends only on the presenter. Outside select mode a row tap does nothing, and only
 * the more button reports the item.
 */
package com.cybezo.file.folderlist.adapters.delegates;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.model.transfer.NewOfflineItem;

import java.util.ArrayList;
import java.util.List;

public class OfflineItemDelegate extends ListAdapterDelegate<NewOfflineItem> {

    private Context context;
    private Drawable dividerSpace;
    private Drawable dividerSelect;
    /**
     * Receives more-button taps with the offline entry and its position from bind time.
     */
    ItemClickListener<NewOfflineItem> clickListener;
    protected OnSwipeMenuClickListener<NewOfflineItem> swipeMenuListener;
    MultiSelectPresenter<NewOfflineItem> multiSelectPresenter;

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof NewOfflineItem;
    }

    public OfflineItemDelegate(Context context) {
        this.context = context;
        dividerSpace = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        dividerSelect = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_select_v2);
    }

    /**
     * Gives every entry the same two buttons, in this order: cancel offline, then update.
     */
    protected List<MenuItemBean> createMenuItems(NewOfflineItem item, int position) {
        List<MenuItemBean> list = new ArrayList<>();
        Resources resources = context.getResources();
        list.add(new MenuItemBean(context.getString(R.string.cancel_offline)).setTextColor(resources.getColor(R.color.white))
                .setBgColor(resources.getColor(R.color.swipe_button_bg_cancel_offline)));
        list.add(new MenuItemBean(context.getString(R.string.update)).setTextColor(resources.getColor(R.color.white))
                .setBgColor(resources.getColor(R.color.swipe_button_bg_update)));
        return list;
    }

    private boolean isMultiSelecting() {
        // Unlike the file delegate there is no swipe flag here: a set presenter in select mode is
        // enough.
        return multiSelectPresenter != null && multiSelectPresenter.isSelectMode();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        return new SwipeViewHolder(context, parent, new FileInfoHolder(context, view));
    }

    @Override
    protected void onBindViewHolder(@NonNull NewOfflineItem item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        // The menu is rebuilt even in select mode; the next steps turn swiping off there instead.
        swipeViewHolder.setMenuItems(createMenuItems(item, position));
        if (swipeMenuListener != null)
            swipeViewHolder.setOnSwipeMenuClickListener(item, swipeMenuListener);
        swipeViewHolder.setSwipeEnabled(!isMultiSelecting());
        final FileInfoHolder infoHolder = (FileInfoHolder) swipeViewHolder.contentHolder;
        // The anti-virus mark follows is_need_behavior_review of the wrapped file item, so
        // item.fileItem must be non-null.
        infoHolder.bindAntiVirus(item.fileItem, item.fileItem.is_need_behavior_review);
        infoHolder.bindItem(item.fileItem);
        // Every row this delegate binds shows the download tag.
        infoHolder.setDownloadTagVisible(true);
        infoHolder.setMoreClickListener(isMultiSelecting() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(v, item, position);
            }
        });
        // Long press toggles selection in every mode and consumes the event.
        infoHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (multiSelectPresenter != null)
                    multiSelectPresenter.toggleSelect(item);
                return true;
            }
        });
        infoHolder.setDividerDrawable(isMultiSelecting() ? dividerSelect : dividerSpace);
        infoHolder.setSelectMode(isMultiSelecting());
        if (isMultiSelecting()) {
            // The presenter is known to be non-null here from isMultiSelecting. The checkbox
            // listener updates the selection, and a row tap flips the checkbox.
            infoHolder.setChecked(multiSelectPresenter.isSelected(item), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiSelectPresenter != null)
                        multiSelectPresenter.toggleSelect(item);
                }
            });
            infoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoHolder.toggleChecked();
                }
            });
        } else {
            // Cleared so a row recycled from select mode stops toggling its checkbox; plain taps
            // then do nothing.
            infoHolder.itemView.setOnClickListener(null);
        }
    }

    public void setItemClickListener(ItemClickListener<NewOfflineItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<NewOfflineItem> swipeMenuListener) {
        this.swipeMenuListener = swipeMenuListener;
    }

    public void setMultiSelectPresenter(MultiSelectPresenter<NewOfflineItem> multiSelectPresenter) {
        this.multiSelectPresenter = multiSelectPresenter;
    }
}
