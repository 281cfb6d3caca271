package com.cybezo.file.folderlist.offline;

import android.support.annotation.NonNull;

import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.io.offline.OfflineListener;
import com.cybezo.io.offline.SimpleOfflineListener;
import com.cybezo.io.offline.exception.OfflineException;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.NewUploadRecord;

import java.util.List;

/**
 * Keeps files offline ("download to local") from the item menus: queues them in OfflineHelper,
 * updates or drops offline copies, and while registered tells its view how each copy goes.
 */
public class OfflineEventPresenter extends BaseEventPresenter {
    private final IOfflineEventView view;

    private final OfflineListener offlineListener = new SimpleOfflineListener() {
        @Override
        public void onReadyForOffline(NewOfflineRecord record) {
            view.onOfflineStarted(NewOfflineItem.create(record));
        }

        @Override
        public void onPreviewGenerating(NewOfflineRecord record) {
            view.onOfflineUpdate(NewOfflineItem.create(record));
        }

        @Override
        public void onDownloadProgress(NewOfflineRecord record) {
            view.onOfflineUpdate(NewOfflineItem.create(record));
        }

        @Override
        public void onEncryptProgress(NewOfflineRecord record) {
            view.onOfflineUpdate(NewOfflineItem.create(record));
        }

        @Override
        public void onSucceed(NewOfflineRecord record) {
            view.onOfflineSucceed(NewOfflineItem.create(record));
        }

        @Override
        public void onFailed(NewOfflineRecord record, Exception e) {
            view.onOfflineFailed(NewOfflineItem.create(record), e);
        }

        @Override
        public void onCanceled(NewOfflineRecord record) {
            view.onOfflineCanceled(NewOfflineItem.create(record));
        }

        @Override
        public void onWaitForNet(NewOfflineRecord record) {
            view.onOfflineUpdate(NewOfflineItem.create(record));
        }
    };

    public OfflineEventPresenter(@NonNull BasePageInterface page, @NonNull IOfflineEventView view) {
        super(page);
        this.view = view;
    }

    /**
     * Starts telling the view about offline copies; tag identifies this page's registration.
     */
    public void register(String tag) {
        OfflineHelper.INSTANCE.addListener(tag, offlineListener);
    }

    public void unregister(String tag) {
        OfflineHelper.INSTANCE.removeListener(tag);
    }

    /**
     * Claims the offline entries of a file's menu: keep offline, update the offline copy, drop
     * it.
     */
    public boolean handleMenuAction(BaseItem item, String key) {
        if (!(item instanceof FileItem)) {
            return false;
        }
        FileItem fileItem = (FileItem) item;
        if (getStringRes(R.string.downloaded_files_tolocal).equals(key)) {
            OfflineHelper.INSTANCE.enqueue(fileItem);
            return true;
        } else if (getStringRes(R.string.update).equals(key)) {
            OfflineHelper.INSTANCE.enqueueWithUpdate(fileItem, true);
            return true;
        } else if (getStringRes(R.string.cancel_offline).equals(key)) {
            cancelOffline(fileItem);
            return true;
        }
        return false;
    }

    /**
     * Keeps the files among items offline (folders are left out). Returns false when there was no
     * file to keep.
     */
    public boolean downloadToLocal(List<BaseItem> items) {
        int count = 0;
        for (BaseItem item : items) {
            if (item instanceof FileItem) {
                OfflineHelper.INSTANCE.enqueue((FileItem) item);
                count++;
            }
        }
        return count > 0;
    }

    /**
     * Keeps the file of a finished upload offline.
     */
    public void offlineRecord(NewUploadRecord record) {
        if (record.fileItem != null) {
            OfflineHelper.INSTANCE.enqueue(record.fileItem);
        }
    }

    /**
     * Drops the offline copy of fileItem: a queued download stops, a finished copy is deleted
     * from the device and from the offline list.
     */
    public void cancelOffline(FileItem fileItem) {
        OfflineHelper.INSTANCE.cancel(fileItem);
        NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(fileItem.id);
        if (offlineItem != null) {
            if (offlineItem.fileSaveIn != null) {
                SystemHelper.deleteFile(offlineItem.fileSaveIn);
            }
            NewOfflineItemService.instance().delete(fileItem.id);
            view.onOfflineCanceled(offlineItem);
        }
    }

    /**
     * Shows why an offline copy failed when the error came from the offline download; returns
     * false for other errors, which the page handles itself.
     */
    public boolean handleOfflineError(Exception error) {
        if (error instanceof OfflineException) {
            MessageToast.showText(getContext(), getStringRes(R.string.offline_fail_and_retry));
            return true;
        }
        return false;
    }
}
