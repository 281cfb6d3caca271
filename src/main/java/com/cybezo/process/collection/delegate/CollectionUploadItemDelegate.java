/*
 * Renders collection upload records as rows that show either the finished file or the upload in
 * progress with resume, pause and cancel controls. onBindViewHolder passes each record to the
 * holder, which stores it for getBindData and then checks its state. A succeed state binds file
 * details through FileInfoHolder, plus local info text and an icon. Any other state binds
 * CollectionUploadHolder and routes its buttons to CollectionUploadHelper.INSTANCE. A ViewSwitcher
 * in filelist_upload_item holds both layouts, so the state decides which child is visible, and the
 * holder constructor builds both helper holders from the same item view.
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
import android.widget.ViewSwitcher;

import com.cybezo.R;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.process.collection.upload.CollectionUploadHelper;
import com.cybezo.file.transfer.holder.CollectionUploadHolder;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.UploadState;

import java.util.List;

public class CollectionUploadItemDelegate extends ListAdapterDelegate<CollectionUploadRecord> {

    protected Context context;
    /**
     * Loaded once in the constructor and applied to every holder on bind.
     */
    protected Drawable dividerDrawable;

    public CollectionUploadItemDelegate(Context context) {
        this.context = context;
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);

    }

    @Override
    public boolean isForViewType(@NonNull Object o) {
        return o instanceof CollectionUploadRecord;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.filelist_upload_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull CollectionUploadRecord item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(item);
        viewHolder.setDividerDrawable(dividerDrawable);
    }

    class ViewHolder extends BaseItemHolder {

        private ViewSwitcher switcher;
        private FileInfoHolder fileInfoHolder;
        private CollectionUploadHolder uploadHolder;
        private CollectionUploadRecord record;

        public ViewHolder(View itemView) {
            super(itemView);
            switcher = (ViewSwitcher) itemView.findViewById(R.id.switcher);
            fileInfoHolder = new FileInfoHolder(context, itemView);
            uploadHolder = new CollectionUploadHolder(context, itemView);
        }

        private void bind(CollectionUploadRecord item) {
            record = item;
            setDividerDrawable(dividerDrawable);
            setSelectionEnabled(false);
            // child 1 shows the uploaded file, child 0 the upload progress
            if (item.getState().equals(UploadState.succeed)) {
                // bindInfoText and bindThumb run after bindItemFull, so their text and icon are
                // what the row finally shows for the date and thumbnail views.
                fileInfoHolder.bindItemFull(item.fileItem, false, true, true);
                bindInfoText(fileInfoHolder.dateView, item.fileItem);
                bindThumb(fileInfoHolder.thumbView, item.fileItem);
                setMoreEnabled(false);
                switcher.setDisplayedChild(1);
            } else {
                uploadHolder.bind(item);
                // Each button acts on the record captured here: resume enqueues it again, while
                // pause and close hand it to pause and cancel on CollectionUploadHelper.INSTANCE.
                uploadHolder.setOnResumeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollectionUploadHelper.INSTANCE.enqueue(item);
                    }
                });
                uploadHolder.setOnPauseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollectionUploadHelper.INSTANCE.pause(item);
                    }
                });
                uploadHolder.setOnCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollectionUploadHelper.INSTANCE.cancel(item);
                    }
                });
                switcher.setDisplayedChild(0);
            }
        }

        @Override
        public Object getBindData() {
            // Returns the record from the most recent bind, or null before the first bind.
            return record;
        }

        private void bindInfoText(TextView tv, FileItem item) {
            // A deleted file, or one whose created_at is not positive, shows the removed text
            // instead of its size and time.
            if (item.is_deleted()) {
                tv.setText(context.getString(R.string.file_has_been_removed_or_deleted));
            } else if (item.created_at > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(SystemHelper.formatFileSize(item.size));
                // modified_at takes precedence over created_at. For example, modified_at 0 with
                // created_at 1200 gives the size followed by ", " and the formatted created time.
                if (item.modified_at != 0) {
                    stringBuilder.append(", ");
                    stringBuilder.append(TimeUtils.formatTime(context.getResources(), item.modified_at));
                } else if (item.created_at != 0) {
                    stringBuilder.append(", ").append(TimeUtils.formatTime(context.getResources(), item.created_at));
                }
                tv.setText(stringBuilder.toString());
            } else {
                tv.setText(context.getString(R.string.file_has_been_removed_or_deleted));
            }
        }

        private void bindThumb(ImageView imageView, FileItem fileItem) {
            int drawableResId = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(fileItem.getName()));
            // Any pending image load on this view is cancelled before the static icon is set, so
            // the icon depends only on the type derived from the file name.
            ImageLoaderHelper.getInstance(context).cancelLoad(imageView);
            imageView.setImageResource(drawableResId);
        }
    }
}
