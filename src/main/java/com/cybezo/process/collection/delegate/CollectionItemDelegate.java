/*
 * Renders a file in a collection in one of two layouts, chosen once by the originator flag passed
 * to the constructor. The flag selects the layout inflated in onCreateViewHolder and the bind path
 * in ViewHolder.bind. It also decides whether a divider exists: participants get a drawable loaded
 * in the constructor, while originators get null from getDividerDrawable. The originator path
 * checks deletion and delete permission to decide whether the more button is shown and wired to
 * itemClickListener. The participant path only shows a file-type icon and a size-and-time line.
 * isForViewType accepts any CollectionItem whatever the flag.
 */
package com.cybezo.process.collection.delegate;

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

import com.cybezo.R;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.service.permission.PermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class CollectionItemDelegate extends ListAdapterDelegate<CollectionItem> {

    private Context context;
    protected Drawable dividerDrawable;
    private boolean originator;
    /**
     * Optional and read at bind time, so it must be set before rows are bound for the more button
     * to react.
     */
    ItemClickListener<CollectionItem> itemClickListener;

    public CollectionItemDelegate(Context context, boolean originator) {
        this.context = context;
        this.originator = originator;
        // Only participants use a divider; for originators this field stays null.
        if (!originator){
            dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof CollectionItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        if(originator){
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_originator_collection_file, parent, false));
        }else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_participant_collection_file, parent, false));
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull CollectionItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((ViewHolder) holder).bind(item, position);
    }

    public void setItemClickListener(ItemClickListener<CollectionItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {

        @ViewBind(id = R.id.item_more)
        private ImageView ivMore;
        @ViewBind(id = R.id.tv_name)
        private TextView tvName;
        @ViewBind(id = R.id.tv_date)
        private TextView tvDate;
        @ViewBind(id = R.id.iv_thumb)
        private ImageView ivThumb;
        private View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
            rootView = itemView;
        }

        public void bind(CollectionItem item, int position){
            ItemHolderTools.setItemName(context, item.item, tvName);
            if (originator){
                // Originators get a thumbnail through ItemHolderTools, while the participant path
                // below sets a static file-type icon instead.
                ItemHolderTools.setItemThumb(context, item.item, ivThumb, false);
                if (!item.isDeleted()) {
                    ItemHolderTools.setItemInfo(context, item.item, tvDate, PermissionsManager.isPermissionMissing(item.item));
                    // canDeleteItems takes a list, so the single entity is wrapped in a
                    // one-element list.
                    List entityList = new ArrayList<>();
                    entityList.add(item.item);
                    // Delete permission controls both the row's clickability and the more button.
                    // With permission the button is shown and enabled; without it the button is
                    // hidden and the row stops taking clicks.
                    if (PermissionsManager.canDeleteItems(context, entityList) && !item.isDeleted()) {
                        rootView.setClickable(true);
                        FileInfoHolder.setViewsVisible(true, new View[]{ivMore});
                        ivMore.setEnabled(true);
                        if (itemClickListener != null){
                            ivMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener receives the row's root view rather than the
                                    // tapped icon, together with the item and the position
                                    // captured at bind.
                                    itemClickListener.onItemClick(rootView, item, position);
                                }
                            });
                        }
                    } else {
                        rootView.setClickable(false);
                        FileInfoHolder.setViewsVisible(false, new View[]{ivMore});
                    }
                } else {
                    // A deleted item shows the removed text in place of its size and date, and
                    // neither the row nor the more button responds.
                    FileInfoHolder.setViewsVisible(false, new View[]{ivMore});
                    ivMore.setEnabled(false);
                    tvDate.setText(context.getString(R.string.file_has_been_removed_or_deleted));
                    rootView.setClickable(false);
                }
            }else{
                int drawableResId = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item.item.getName()));
                // Any load ImageLoaderHelper has pending for this recycled view is cancelled
                // before the static icon is set.
                ImageLoaderHelper.getInstance(context).cancelLoad(ivThumb);
                ivThumb.setImageResource(drawableResId);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(SystemHelper.formatFileSize(item.item.size));
                // The line starts with the formatted size. modified_at is preferred and created_at
                // is the fallback, so modified_at 0 with a nonzero created_at gives the size, ", "
                // and the created time, and when both are 0 only the size appears.
                if (item.item.modified_at != 0) {
                    stringBuilder.append(", ");
                    stringBuilder.append(TimeUtils.formatTime(context.getResources(), item.item.modified_at));
                } else if (item.item.created_at != 0) {
                    stringBuilder.append(", ").append(TimeUtils.formatTime(context.getResources(), item.item.created_at));
                }
                tvDate.setText(stringBuilder.toString());
            }
        }

        @Override
        public Drawable getDividerDrawable(int position) {
            // Every participant position gets the same drawable.
            return originator ? null : dividerDrawable;
        }
    }
}
