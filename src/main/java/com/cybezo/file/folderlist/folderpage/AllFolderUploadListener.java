/*
 * Relays UploadHelper events for the fragment's folder into its list. Progress, pause and
 * network-wait events patch the single record row. Waiting and failure reload all of the folder's
 * records. Success patches the row when the record has a file item, and otherwise reloads the
 * whole list. Finishing swaps the record for the stored file and then reloads the records.
 */
package com.cybezo.file.folderlist.folderpage;

import com.cybezo.ext.AppDebug;
import com.cybezo.io.upload.SimpleUploadListener;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.garvonix.aop.annotation.MainThread;

class AllFolderUploadListener extends SimpleUploadListener {
    final AllFolderFragment fragment;

    AllFolderUploadListener(AllFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @MainThread
    public void onUploadWait(NewUploadRecord record) {
        // A waiting record may be new to this folder, so the full record list is reloaded.
        fragment.loadUploadRecords(fragment.getFolderId());
    }

    @Override
    @MainThread
    public void onUploadUpdate(NewUploadRecord record) {
        fragment.adapter.onUploadRecordChanged(record);
    }

    @Override
    @MainThread
    public void onUploadPaused(NewUploadRecord record) {
        fragment.adapter.onUploadRecordChanged(record);
    }

    @Override
    @MainThread
    public void onUploadSucceed(NewUploadRecord record) {
        // Without a fileItem there is no row to patch, so the whole folder is reloaded from cache
        // or network.
        if (record.fileItem != null) {//更新item
            fragment.adapter.onUploadRecordChanged(record);
        } else { //刷新整个列表
            fragment.onLoadStateChanged(true, true);
        }
    }

    @Override
    @MainThread
    public void onWaitForNet(NewUploadRecord record) {
        fragment.adapter.onUploadRecordChanged(record);
    }

    @Override
    @MainThread
    public void onUploadFailed(NewUploadRecord record, Exception e) {
        fragment.loadUploadRecords(fragment.getFolderId());
    }

    @Override
    public void onUploadFinished(final NewUploadRecord record) {
        // This callback is not marked @MainThread, so adapter work is posted to the UI thread. A
        // target_file_id of -1 means there is no stored file to look up.
        if (record.target_file_id != -1) {
            final FileItem item = FileFolderService.getInstance().queryByFileid(record.target_file_id);
            AppDebug.debug(fragment.getPageTitle(), "============================>>>>>>>>>>>>>> fileItem " + item);
            if (item != null)
                fragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The upload record's row is replaced by the file item found in the
                        // service.
                        fragment.adapter.replaceUploadRecord(item, record);
                    }
                });
        }

        // Runs whether or not a file was found, so finished records always drop out of the list.
        fragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.loadUploadRecords(fragment.getFolderId());
            }
        });

    }
}
