/*
 * Keeps one display list for a folder page, with upload records at the top, folder items below
 * them and an optional search header inserted first. Every change edits displayList, then calls
 * display() to recompute the displayed positions, and only then notifies the adapter, because
 * positions read before display() would not match what the view shows. An upload record can later
 * be swapped in place for the file item it produced.
 */
package com.cybezo.file.folderlist.adapters;

import android.content.Context;

import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.list.SearchElement;
import com.cybezo.difflist.display.BaseDisplayList;
import com.cybezo.difflist.display.SimpleDisplayList;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.listfilter.FilterList;
import com.cybezo.ext.listfilter.IObjectFilter;
import com.cybezo.file.R;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewUploadRecord;

import java.io.Serializable;
import java.util.List;

public class FileListAdapterNew extends EmptyableListDelegationAdapter<Serializable> {

    /**
     * Backing list handed to the adapter in the constructor; every public method edits it
     * directly, so it is the adapter's only item store.
     */
    BaseDisplayList displayList = new SimpleDisplayList();

    public FileListAdapterNew(Context context, boolean canAddSearch) {
        setItems(displayList);
        if (canAddSearch) {
            displayList.insertHeader(new SearchElement(context.getString(R.string.search_files), R.drawable.vc_sort));
        }
    }

    public void addUploadRecords(List<NewUploadRecord> datas) {
        if (datas != null) {
            // The filter runs on the passed list itself, which is what gets added next, so records
            // already displayed are left out and a repeated batch does not make duplicate rows.
            FilterList.filter(datas, new IObjectFilter<NewUploadRecord>() {
                @Override
                public boolean filter(NewUploadRecord o) {
                    return isNotDisplayed(o);
                }

                public boolean isNotDisplayed(NewUploadRecord newRecord) {
                    // displayPosition gives -1 for anything that is not in the displayed list.
                    return displayList.displayPosition(newRecord) == -1;
                }
            });
            // Records go to index 0, above any folder items already in the list.
            displayList.addAll(0, datas);
            displayList.display();
            notifyDataSetChanged();
        }
    }

    public void addItems(List<BaseItem> datas) {
        if (datas != null) {
            // New items go on top of the items, below the upload records.
            int start = 0;
            // Ends with start just past the last upload record found. With records at 0 and 1 and
            // files from 2, start is 2; with no records it stays 0.
            for (int i = 0; i < displayList.size(); i++) {
                if (displayList.get(i) instanceof NewUploadRecord) {
                    start = i + 1;
                }
            }
            displayList.addAll(start, datas);
            displayList.display();
            notifyDataSetChanged();
        }
    }

    public void addItem(Serializable data) {
        if (data != null) {
            // Index 0 puts a single item above the upload records too, unlike addItems.
            displayList.add(0, data);
            displayList.display();
            int displayPosition = displayList.displayPosition(data);
            // A row that display() does not show gets no notification at all.
            if (displayPosition != -1)
                notifyItemInserted(displayPosition);
        }
    }

    public void updateItem(Serializable data) {
        // update returns the displayed index of data, or -1 when it is absent, and that index is
        // used directly as the adapter position.
        int index = displayList.update(data);
        if (index != -1)
            notifyItemChanged(index);
    }

    public void updateItemStatus(Serializable data,String status){
        int index = displayList.update(data);
        // status is sent as a change payload, so the bound delegate can redraw part of the row.
        if (index != -1)
            notifyItemChanged(index,status);
    }

    public void onUploadRecordChanged(NewUploadRecord newRecord) {
        // A finished upload whose file item is known takes over its record's slot in the list. Any
        // other case, including success without a file item, only refreshes the record row with an
        // empty status payload.
        if (newRecord.isSucceed() && newRecord.fileItem != null) {
            int index = displayList.indexOf(newRecord);
            if (index != -1) {
                FileItem fileItem = newRecord.fileItem;
                displayList.set(index, fileItem);
                displayList.display();
                // The position is read after display() because the file item, not the record, is
                // now in the list.
                notifyItemChanged(displayList.displayPosition(fileItem));
            } else {
                AppDebug.debug("FileListAdapterNew", " ===============================>>>>>>>>>> index " + index + " uploadRecord " + newRecord);
            }
        } else
            updateItemStatus(newRecord,"");
    }

    public void removeItem(Serializable item) {
        // Read before removal, since displayPosition returns -1 once the item is gone. If the item
        // was not displayed, a full refresh is sent instead of a removal.
        int position = displayList.displayPosition(item);
        if (displayList.remove(item)) {
            displayList.display();
            if (position != -1)
                notifyItemRemoved(position);
            else
                notifyDataSetChanged();
        }
    }

    public void removeItems(List items) {
        displayList.removeAll(items);
        displayList.display();
        notifyDataSetChanged();
    }

    /**
     * Puts fileItem at the record's index. When record is not in the list, fileItem is added at
     * the top through addItem.
     */
    public void replaceUploadRecord(FileItem fileItem, NewUploadRecord record) {
        int index = displayList.indexOf(record);
        if (index != -1) {
            displayList.set(index,fileItem);
            displayList.display();
            notifyItemChanged(displayList.displayPosition(fileItem));
        } else
            addItem(fileItem);
    }

    @Override
    public boolean isEmpty() {
        return displayList.isEmptyList();
    }

    /**
     * With clearUploadRecord true, everything is cleared. Otherwise only BaseItem entries are
     * dropped, and the upload records stay at the front with the new items appended after them. A
     * null items list just removes the old items.
     */
    public void setItems(List<? extends BaseItem> items, boolean clearUploadRecord) {
        if (clearUploadRecord) {
            displayList.clear();
        } else {
            FilterList.filter(displayList, new IObjectFilter<Serializable>() {
                @Override
                public boolean filter(Serializable serializable) {
                    return !(serializable instanceof BaseItem);
                }
            });
        }
        if (items != null) {
            displayList.addAll(items);
        }
        displayList.display();
        notifyDataSetChanged();
    }

    public void setUploadRecords(List<NewUploadRecord> records) {
        //把之前有的上传记录数据去掉后再进行设置
        FilterList.filter(displayList, new IObjectFilter<Serializable>() {
            @Override
            public boolean filter(Serializable serializable) {
                return !(serializable instanceof NewUploadRecord);
            }
        });
        // New records go to index 0, ahead of the folder items the filter kept. With null, the
        // list is left with no records.
        if (records != null)
            displayList.addAll(0, records);
        displayList.display();
        notifyDataSetChanged();
    }
}
