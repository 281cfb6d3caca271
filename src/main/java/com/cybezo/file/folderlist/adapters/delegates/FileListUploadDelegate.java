/*
 * Binds upload records into swipeable rows whose layout holds a ViewSwitcher. Child 1 shows the
 * finished file through FileInfoHolder, and child 0 shows upload progress through
 * UploadRecordHolder. Only a record in the succeed state gets swipe menu items and a more-button
 * handler that reports its file item; every other state gets retry and close handlers. Listeners
 * are package fields set through setters and read at click time. A null listener means the tap is
 * ignored, except for close, which then cancels the upload directly.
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
import android.widget.ViewSwitcher;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.file.transfer.holder.UploadRecordHolder;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;

import java.util.ArrayList;
import java.util.List;

public class FileListUploadDelegate extends ListAdapterDelegate<NewUploadRecord> {

    private Context context;
    private Drawable divider;
    /**
     * Receives more-button taps on finished uploads, with the record's file item rather than the
     * record.
     */
    ItemClickListener<BaseItem> clickListener;
    OnRetryClickListener retryClickListener;
    OnItemMenuListener itemMenuListener;

    /**
     * A tap on a failed upload row; retry is true when the record itself should be sent again.
     */
    public interface OnRetryClickListener {
        void onRetryClick(NewUploadRecord record, boolean retry);
    }

    /**
     * An action on an upload row, named by its key (e.g. "file_item_upload_delete" for the close
     * icon).
     */
    public interface OnItemMenuListener {
        void onClick(NewUploadRecord item, String text);
    }

    public FileListUploadDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    /**
     * Called only for succeeded records, with their fileItem. The first button's label flips with
     * is_frequently_used, and the share button is always added.
     */
    protected List<MenuItemBean> createMenuItems(BaseItem item) {
        List<MenuItemBean> list = new ArrayList<>();
        Resources resources = context.getResources();
        list.add(new MenuItemBean(context.getString(item.is_frequently_used ? R.string.delete_common_use : R.string.set_as_common_use))
                .setTextColor(resources.getColor(R.color.white))
                .setBgColor(resources.getColor(R.color.swipe_button_bg_common_use)));
            list.add(new MenuItemBean(context.getString(R.string.share)).setTextColor(resources.getColor(R.color.white))
                    .setBgColor(resources.getColor(R.color.swipe_button_bg_share)));
        return list;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.filelist_upload_item, parent, false);
        // The inner FileUploadViewHolder is reached later through contentHolder in
        // onBindViewHolder.
        return new SwipeViewHolder(context, parent, new FileUploadViewHolder(context, view));
    }

    @Override
    protected void onBindViewHolder(@NonNull NewUploadRecord item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SwipeViewHolder holder1 = (SwipeViewHolder) holder;
        // Any state other than succeed is given no menu items, so a row recycled from a finished
        // upload does not keep its buttons.
        if(item.getState().equals(UploadState.succeed)){
            holder1.setMenuItems(createMenuItems(item.fileItem));
        }else {
            holder1.setMenuItems();
        }
        ((FileUploadViewHolder) holder1.contentHolder).bind(item, position);
        ((FileUploadViewHolder) holder1.contentHolder).setDividerDrawable(divider);
    }

    public void setItemClickListener(ItemClickListener<BaseItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnRetryClickListener(OnRetryClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    public void setOnItemMenuListener(OnItemMenuListener itemMenuListener) {
        this.itemMenuListener = itemMenuListener;
    }

    /**
     * Holds both sub-holders over the same item view; bind decides which ViewSwitcher child is
     * visible and which set of handlers applies.
     */
    class FileUploadViewHolder extends BaseItemHolder {

        /**
         * Set at the start of bind and returned by getBindData.
         */
        private NewUploadRecord uploadRecord;
        private ViewSwitcher switcher;
        private FileInfoHolder fileInfoHolder;
        private UploadRecordHolder uploadRecordHolder;

        public FileUploadViewHolder(Context context, View itemView) {
            super(itemView);
            switcher = (ViewSwitcher) itemView.findViewById(R.id.switcher);
            // Both helpers look up their own views inside the same itemView, one for each switcher
            // child.
            fileInfoHolder = new FileInfoHolder(context, itemView);
            uploadRecordHolder = new UploadRecordHolder(context, itemView);
        }

        @Override
        public Object getBindData() {
            return uploadRecord;
        }

        private void bind(final NewUploadRecord item, int position) {
            uploadRecord = item;
            // A succeeded record is expected to carry its fileItem, which is shown in place of the
            // progress view.
            if(item.getState().equals(UploadState.succeed)){
                fileInfoHolder.bindItem(item.fileItem);
                switcher.setDisplayedChild(1);
                fileInfoHolder.setMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener!=null){
                            // Passes the file item and the position from bind time.
                            clickListener.onItemClick(v, item.fileItem, position);
                        }
                    }
                });
            }else{
				// For every state but succeed, the progress layout is bound and its tap and close
				// handlers are replaced.
				uploadRecordHolder.bind(item);
                uploadRecordHolder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only failed rows take taps (see UploadRecordHolder.bind).
                        if (retryClickListener != null)
                            retryClickListener.onRetryClick(uploadRecord, true);
                    }
                });
                uploadRecordHolder.setOnCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts on the record bound most recently to this holder. The page, when it
                        // listens, also drops the row.
                        if (itemMenuListener != null)
                            itemMenuListener.onClick(uploadRecord, "file_item_upload_delete");
                        else
                            UploadHelper.INSTANCE.cancel(uploadRecord);
                    }
                });
                // Child 0 is the progress layout; the succeed branch shows child 1.
                switcher.setDisplayedChild(0);
            }
        }
    }
}
