/*
 * Keeps a participant's view of a collection as one flat row list. Row 0 is the collection header,
 * and row 1 is an optional upload-count text row. After them come upload records and uploaded
 * collection items, plus an empty-state row when nothing else is listed. Each change edits
 * displayList in place, and updateEmptyView then sets the empty row's text and swaps it with the
 * upload text row to match what is left. collectionProcess must be set before any method that
 * reaches updateEmptyView, since that method reads its flags.
 */
package com.cybezo.process.collection.adapter;

import android.content.Context;

import com.cybezo.R;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.process.collection.delegate.UploadTextDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParticipantCollectionInfoAdapter extends ListDelegationAdapter<Serializable>{
    /** The adapter's own rows: set as its items once, then edited in place. */
    private final List<Serializable> displayList = new ArrayList<>();

    private VerticalEmptyDelegate.Element emptyElement;
    private UploadTextDelegate.Element uploadTextElement;
    /**
     * The header row; setCollectionProcess also uses it to find the old header's position.
     */
    private CollectionProcess collectionProcess;
    private Context context;

    public ParticipantCollectionInfoAdapter(Context context) {
        this.context = context;
        emptyElement = new VerticalEmptyDelegate.Element("empty");
        uploadTextElement = new UploadTextDelegate.Element();
        setItems(displayList);
    }

    /**
     * Rebinds only the header row, with an empty payload.
     */
    public void refreshProcessItem() {
        if (collectionProcess != null) {
            notifyItemChanged(displayList.indexOf(collectionProcess), "");
        }
    }

    /**
     * While no process is stored, indexOf(null) is -1 and the header is inserted at row 0. Later
     * calls replace it at the same position.
     */
    public void setCollectionProcess(CollectionProcess collectionProcess) {
        int position = displayList.indexOf(this.collectionProcess);
        if (position == -1) {
            this.collectionProcess = collectionProcess;
            displayList.add(0, collectionProcess);
            notifyItemInserted(0);
        } else {
            displayList.set(position, collectionProcess);
            this.collectionProcess = collectionProcess;
            notifyItemChanged(position, "");
        }
    }

    public CollectionProcess getCollectionProcess() {
        return collectionProcess;
    }

    /**
     * Always inserts at row 1, just under the header, and only once.
     */
    public void addUploadText() {
        if (!displayList.contains(uploadTextElement)) {
            displayList.add(1, uploadTextElement);
            notifyItemInserted(1);
        }
    }

    public void removeUploadText() {
        int position = displayList.indexOf(uploadTextElement);
        if (position != -1) {
            displayList.remove(uploadTextElement);
            notifyItemRemoved(position);
        }
    }

    /**
     * With remainCollectionItems true, every existing record row is dropped; with false, only
     * records not in the succeed state are dropped, so succeeded ones stay. The new records go
     * directly after the upload text row, or after the header when there is no upload text. A full
     * refresh follows because rows moved in several places.
     */
    public void setUploadRecords(List<CollectionUploadRecord> records, boolean remainCollectionItems) {
        Iterator<Serializable> iterator = displayList.iterator();
        while (iterator.hasNext()) {
            Serializable item = iterator.next();
            if (item instanceof CollectionUploadRecord
                    && (remainCollectionItems || !((CollectionUploadRecord) item).getState().equals(UploadState.succeed))) {
                iterator.remove();
            }
        }
        int position = displayList.indexOf(uploadTextElement);
        if (position == -1) {
            if (records != null) {
                displayList.addAll(1, records);
            }
        } else {
            if (records != null) {
                displayList.addAll(position + 1, records);
            }
        }
        updateEmptyView();
        notifyDataSetChanged();
    }

    /**
     * Rows are matched by equals, so a changed copy of a record replaces the row that equals it.
     */
    public void updateUploadRecord(CollectionUploadRecord record) {
        int position = displayList.indexOf(record);
        if (position != -1) {
            displayList.set(position, record);
            notifyItemChanged(position, "");
        }
    }

    /**
     * Every collection item row is replaced. A non-null list, even an empty one, ensures the
     * upload text row and sets its count to the list's size, and the items are appended at the
     * end. A null list only clears the items.
     */
    public void setCollectionItems(List<CollectionItem> newItems) {
        Iterator<Serializable> iterator = displayList.iterator();
        while (iterator.hasNext()) {
            Serializable item = iterator.next();
            if (item instanceof CollectionItem) {
                iterator.remove();
            }
        }
        if (newItems != null) {
            addUploadText();
            uploadTextElement.count = newItems.size();
            displayList.addAll(newItems);
        }
        updateEmptyView();
        notifyDataSetChanged();
    }

    /**
     * Turns a record row into the collection item it produced, in the same position.
     */
    public void replaceUploadRecord(CollectionUploadRecord record, CollectionItem item) {
        int position = displayList.indexOf(record);
        if (position != -1) {
            displayList.set(position, item);
            notifyItemChanged(position, "");
        }
    }

    public void removeUploadRecord(CollectionUploadRecord record) {
        int position = displayList.indexOf(record);
        if (position != -1) {
            displayList.remove(position);
            notifyItemRemoved(position);
            updateEmptyView();
        }
    }

    /**
     * Each removal already refreshes the empty row; the call after the loop repeats it once more.
     */
    public void removeUploadRecords(List<CollectionUploadRecord> records) {
        if (records != null && records.size() > 0) {
            for (CollectionUploadRecord record : records) {
                removeUploadRecord(record);
            }
            updateEmptyView();
        }
    }

    /**
     * Only item and record rows go; the header and the upload text row stay until updateEmptyView
     * reconciles them.
     */
    public void clearAllItems() {
        Iterator<Serializable> iterator = displayList.iterator();
        while (iterator.hasNext()) {
            Serializable item = iterator.next();
            if (item instanceof CollectionItem || item instanceof CollectionUploadRecord) {
                iterator.remove();
            }
        }
        updateEmptyView();
        notifyDataSetChanged();
    }

    /**
     * Closed or expired wins over invalid, and only a valid, open collection gets the no-record
     * text with an upload hint. When the empty row is absent and only the header remains, it is
     * appended. When only the header and upload text remain, the upload text is swapped for it.
     * Otherwise the upload text row is ensured.
     */
    private void updateEmptyView() {
        if (collectionProcess.is_closed || collectionProcess.is_expired) {
            emptyElement.setContent(context.getString(R.string.sorry_to_hear_that_the_collection_is_closed));
            emptyElement.setSubContent("");
        } else {
            if (!collectionProcess.is_valid) {
                emptyElement.setContent(context.getString(R.string.collection_is_invailed));
                emptyElement.setSubContent("");
            } else {
                emptyElement.setContent(context.getString(R.string.no_record));
                emptyElement.setSubContent(context.getString(R.string.just_go_to_upload));
            }
        }
        if (!displayList.contains(emptyElement)) {
            if (displayList.size() == 1) {
                displayList.add(emptyElement);
                notifyItemInserted(1);
            } else if (displayList.size() == 2 && displayList.get(1).equals(uploadTextElement)) {
                displayList.remove(uploadTextElement);
                displayList.add(emptyElement);
                notifyItemChanged(1);
            } else {
                addUploadText();
            }
        } else {
            // Content exists when rows outnumber header and empty, plus the upload text if it is
            // listed. For example, [header, empty, record] has 3 rows against 2, so upload text
            // takes row 1 and the empty row goes, giving [header, upload text, record].
            if (displayList.size() > (displayList.contains(uploadTextElement) ? 3 : 2)) {
                int uploadIndex = displayList.indexOf(uploadTextElement);
                int emptyIndex = displayList.indexOf(emptyElement);
                if (uploadIndex != -1) {
                    displayList.remove(emptyElement);
                    // Assumes the order header, upload text, empty, so the empty row sits at
                    // position 2.
                    notifyItemRemoved(2);
                } else {
                    displayList.add(1, uploadTextElement);
                    displayList.remove(emptyElement);
                    notifyItemChanged(1);
                }
            } else if (displayList.remove(uploadTextElement)) {
                notifyItemRemoved(1);
            }
        }
    }
}
