/*
 * Binds file and folder items into swipeable rows. Each row is a SwipeViewHolder wrapping a
 * FileInfoHolder, and binding sets the swipe menu, file info, offline tag, divider and click
 * handlers. When a MultiSelectPresenter is set and in select mode, rows switch to checkbox mode,
 * but only while swipeEnabled is true. With swipe off the delegate never enters select mode and
 * has no more button or long press. Listeners and the presenter are plain fields read when a click
 * happens, so they can be set after rows are bound.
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
import com.cybezo.ext.AppDebug;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.file.folderlist.holder.OfflineRunnable;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.permission.PermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class FileItemDelegate extends ListAdapterDelegate<BaseItem> {

    private Context context;
    private Drawable dividerSpace;
    private Drawable dividerSelect;
    private UserInfo userInfo;
    /**
     * When false, rows get no swipe menu, no more button and no long-press selection, and they
     * never show select mode.
     */
    protected boolean swipeEnabled;
    /**
     * Receives taps on the more button; plain row taps go to the base class's
     * getOnItemClickListener() instead.
     */
    ItemClickListener<BaseItem> clickListener;
    protected OnSwipeMenuClickListener<BaseItem> swipeMenuListener;
    MultiSelectPresenter<BaseItem> multiSelectPresenter;

    public FileItemDelegate(Context context) {
        this(context, true);
    }

    public FileItemDelegate(Context context, boolean swipeEnabled) {
        this.context = context;
        this.swipeEnabled = swipeEnabled;
        dividerSpace = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        dividerSelect = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_select_v2);
        userInfo = AppDataCache.getUserInfo();
    }


    /**
     * The first button's label flips with is_frequently_used. The share button is added only when
     * the item's parsed permissions allow sharing; when sharing is forbidden for the item, the
     * button is still shown but with the disabled text color.
     */
    protected List<MenuItemBean> createMenuItems(BaseItem item, int position) {
        List<MenuItemBean> list = new ArrayList<>();
        Resources resources = context.getResources();
        list.add(new MenuItemBean(context.getString(item.is_frequently_used ? R.string.delete_common_use : R.string.set_as_common_use))
                .setTextColor(resources.getColor(R.color.white))
                .setBgColor(resources.getColor(R.color.swipe_button_bg_common_use)));
        if (PermissionsManager.canShare(item.parsePermissions()))
            list.add(new MenuItemBean(context.getString(R.string.share)).setTextColor(ContextCompat.getColor(context, item.isShareForbidden() ? R.color.swipe_button_text_disable : R.color.swipe_button_text))
                    .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_share)));
        return list;
    }

    protected FileInfoHolder getInfoHolder(@NonNull RecyclerView.ViewHolder holder) {
        // Every holder from onCreateViewHolder is a SwipeViewHolder around a FileInfoHolder; any
        // other holder here throws ClassCastException.
        return (FileInfoHolder) ((SwipeViewHolder) holder).contentHolder;
    }

    @Override
    public RecyclerView.ViewHolder unwrapHolder(@NonNull RecyclerView.ViewHolder holder) {
        // Gives callers of the base delegate the inner FileInfoHolder rather than the swipe
        // wrapper.
        return getInfoHolder(holder);
    }

    @Override
    protected void onBindViewHolder(@NonNull BaseItem item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        // In select mode the menu and the swipe listener are not rebuilt; the next step turns
        // swiping off instead.
        if (!isMultiSelecting()) {
            if (swipeEnabled) {
                swipeViewHolder.setMenuItems(createMenuItems(item, position));
            }
            if (swipeMenuListener != null)
                swipeViewHolder.setOnSwipeMenuClickListener(item, swipeMenuListener);
        }
        swipeViewHolder.setSwipeEnabled(swipeEnabled && !isMultiSelecting());
        final FileInfoHolder infoHolder = getInfoHolder(swipeViewHolder);
        infoHolder.bindAntiVirus(item, item.is_encrypted);
        infoHolder.bindItem(item);
        AppDebug.debug("OFFLINE", "执行item界面更新");
        // A non-folder item is cast to FileItem for the offline runnable, so every non-folder
        // BaseItem bound here must be a FileItem.
        if (!item.isFolder()) {
            infoHolder.bindOffline(item, userInfo, new OfflineRunnable((FileItem) item, infoHolder.downloadTagView,context));
        } else {
            // Folders still get the item as tag and a hidden tag view, so a recycled row does not
            // keep a file's offline state.
            infoHolder.downloadTagView.setTag(item);
            infoHolder.downloadTagView.setVisibility(View.GONE);
        }
        infoHolder.setDividerDrawable(isMultiSelecting() ? dividerSelect : dividerSpace);
        // No more-button handler in select mode or with swipe off; with swipe off, setMoreVisible
        // below also hides the button.
        infoHolder.setMoreClickListener(isMultiSelecting() || !swipeEnabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(v, item, position);
            }
        });
        if (swipeEnabled) {
            // Long press toggles selection through the presenter and consumes the event. With
            // swipe off the listener is cleared, so a recycled row cannot start a selection.
            infoHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (multiSelectPresenter != null)
                        multiSelectPresenter.toggleSelect(item);
                    return true;
                }
            });
        } else
            infoHolder.itemView.setOnLongClickListener(null);
        infoHolder.setMoreVisible(swipeEnabled);
        infoHolder.setSelectMode(isMultiSelecting());
        if (isMultiSelecting()) {
            // multiSelectPresenter is non-null here because isMultiSelecting checked it. The
            // checkbox listener toggles the selection, and a row tap toggles the checkbox itself.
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
            infoHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Read at click time from the base class, so a listener set later still
                    // applies; position is the one from bind.
                    ItemClickListener<BaseItem> listener = getOnItemClickListener();
                    if (listener != null)
                        listener.onItemClick(v, item, position);
                }
            });
        }
    }

    private boolean isMultiSelecting() {
        // All three conditions must hold. For example, a presenter in select mode with
        // swipeEnabled false gives false, so that list keeps normal rows.
        return multiSelectPresenter != null && multiSelectPresenter.isSelectMode() && swipeEnabled;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        // Wraps the inflated file_item view in a SwipeViewHolder, which adds the swipe menu around
        // it.
        return new SwipeViewHolder(context, parent, new FileInfoHolder(context, view));
    }


    public void setItemClickListener(ItemClickListener<BaseItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<BaseItem> swipeMenuListener) {
        this.swipeMenuListener = swipeMenuListener;
    }

    public void setMultiSelectPresenter(MultiSelectPresenter<BaseItem> multiSelectPresenter) {
        this.multiSelectPresenter = multiSelectPresenter;
    }
}
