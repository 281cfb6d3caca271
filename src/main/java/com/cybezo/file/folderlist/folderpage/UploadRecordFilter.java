/*
 * A map step in the fragment's load chain. It flags loaded files whose ids match the
 * target_file_id of an upload record in this folder as newly inserted. It then calls the service's
 * resetAllNewInsert. The same list is returned, with only the flags changed.
 */
package com.cybezo.file.folderlist.folderpage;

import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.NewUploadRecord;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class UploadRecordFilter implements Function<List<? extends BaseItem>, List<? extends BaseItem>> {
    final AllFolderFragment fragment;

    UploadRecordFilter(AllFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<? extends BaseItem> apply(List<? extends BaseItem> list) throws Exception {
        //获取fileId
        List<NewUploadRecord> records = UploadHelper.INSTANCE.getRecordsByFolder(fragment.getFolderId());
        // The ids are collected without duplicates, and -1 is skipped because it means no target
        // file; records targeting 7, 7 and -1 give [7].
        final List<Long> newFileIds = new ArrayList<>();
        for (NewUploadRecord record : records) {
            if (record.target_file_id != -1 && !newFileIds.contains(record.target_file_id)) {
                newFileIds.add(record.target_file_id);
            }
        }
        List<BaseItem> newItems = CollectionUtils.map(list, new Function<BaseItem, BaseItem>() {
            @Override
            public BaseItem apply(BaseItem baseItem) throws Exception {
                // Only files are flagged; a folder with a matching id stays as it is.
                if (baseItem.isFile() && newFileIds.contains(baseItem.id)) {
                    baseItem.setNewInsert(true);
                }
                return baseItem;
            }
        });

        //reset
        FileFolderService.getInstance().resetAllNewInsert();
        return newItems;
    }
}
