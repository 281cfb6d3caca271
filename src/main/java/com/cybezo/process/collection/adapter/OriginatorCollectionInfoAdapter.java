/*
 * Keeps the originator's view of a collection as one flat row list. Row 0 is the collection header
 * and row 1 is an optional two-tab progress summary. After them come either finished actors, each
 * followed by their collection items (the uploaded tab), or bare unfinished actors (the
 * not-uploaded tab), plus an empty-state row when the visible tab has nothing. The showingUploaded
 * flag records which tab's rows are in displayList, and every change edits displayList in place
 * and then sends a notify call with the positions it computed. collectionProcess must be set
 * before anything reaches updateEmptyState, isParticipantVisible or removeActor, since they read
 * its fields.
 */
package com.cybezo.process.collection.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.R;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.utils.CalUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.process.collection.delegate.TabLayoutDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OriginatorCollectionInfoAdapter extends ListDelegationAdapter<Serializable> {
    /** The adapter's own rows: set as its items once, then edited in place. */
    private final List<Serializable> displayList = new ArrayList<>();
    /**
     * Actors who have uploaded; getPageIds pages over this list and updatePaging counts it.
     */
    private List<ProcessActor> finishedActors;
    /**
     * Actors still to upload, shown one row each on the not-uploaded tab.
     */
    private List<ProcessActor> unfinishedActors;
    /**
     * One entry per finished actor with the items they uploaded; the uploaded tab is rebuilt from
     * this list.
     */
    private List<DataTypes.ActorWithItems> actorGroups;
    private CollectionProcess collectionProcess;
    /**
     * A single empty-state row whose text updateEmptyContent rewrites before each use.
     */
    private VerticalEmptyDelegate.Element emptyElement;
    private TabLayoutDelegate.Element summaryElement;
    private Context context;
    /**
     * True while the uploaded tab's rows are in displayList, false while the not-uploaded tab's
     * rows are.
     */
    private boolean showingUploaded = true;

    /**
     * Current page, counted from 1; updatePaging resets it to 1.
     */
    private int page;
    /**
     * Number of five-actor pages over finishedActors, or 0 when there are none.
     */
    private int pageCount;

    private static final int PAGE_SIZE = 5;

    public OriginatorCollectionInfoAdapter(Context context) {
        this.context = context;
        actorGroups = new ArrayList<>();
        finishedActors = new ArrayList<>();
        unfinishedActors = new ArrayList<>();
        emptyElement = new VerticalEmptyDelegate.Element("empty");
        setItems(displayList);
    }

    public CollectionProcess getCollectionProcess() {
        return collectionProcess;
    }

    public void setCollectionProcess(CollectionProcess collectionProcess) {
        this.collectionProcess = collectionProcess;
    }

    /**
     * Stores the caller's list itself, so later removals change that list too. Only paging and the
     * empty row are updated here; no actor rows are rebuilt.
     */
    public void setFinishedActors(List<ProcessActor> finishedActor) {
        this.finishedActors = finishedActor;
        updatePaging();
        updateEmptyState();
    }

    /**
     * The rows are rebuilt only when the not-uploaded tab is showing; otherwise the list waits for
     * the next rebuildWithActors.
     */
    public void setUnfinishedActors(List<ProcessActor> unfinishedActors) {
        this.unfinishedActors = unfinishedActors;
        if (!showingUploaded) {
            rebuildWithActors();
        }
    }

    /**
     * Added actors are marked unfinished and appended to unfinishedActors. Removed actors are
     * taken from whichever list holds them, and a removed finished actor's group goes too. Only
     * the tab that is showing gets rebuilt, so a change to the hidden tab reaches the screen on
     * the next switch.
     */
    public void applyActorChanges(List<ProcessActor> added, List<ProcessActor> actoresRemoved) {
        boolean finishedChanged = false;
        boolean unfinishedChanged = false;
        if (added != null && added.size() > 0) {
            for (ProcessActor actor : added) {
                actor.hasFinished = false;
            }
            unfinishedActors.addAll(added);
            unfinishedChanged = true;
        }
        if (actoresRemoved != null && actoresRemoved.size() > 0) {
            // Only finished actors that appear in the removed list need their groups dropped.
            List<ProcessActor> finishedRemoved = CalUtils.intersect(finishedActors, actoresRemoved);
            if (finishedRemoved.size() > 0) {
                finishedChanged = true;
                finishedActors.removeAll(finishedRemoved);
                // The iterator's remove is used so that groups can be dropped while the loop walks
                // actorGroups.
                Iterator<DataTypes.ActorWithItems> iterator = actorGroups.iterator();
                while (iterator.hasNext()) {
                    DataTypes.ActorWithItems group = iterator.next();
                    if (finishedRemoved.contains(group.getCollectionActor())) {
                        iterator.remove();
                    }
                }
            }
            List<ProcessActor> unfinishedRemoved = CalUtils.intersect(unfinishedActors, actoresRemoved);
            if (unfinishedRemoved.size() > 0) {
                unfinishedChanged = true;
                unfinishedActors.removeAll(unfinishedRemoved);
            }
        }
        if (finishedChanged && showingUploaded) {
            rebuildWithItems();
        }
        if (unfinishedChanged && !showingUploaded) {
            rebuildWithActors();
        }
    }

    /**
     * The first actor row sits after the header, and after the summary when one is present. With
     * header, summary and three rows, actorIndex is 2 and count is 3. Header and summary rows stay
     * in place and every other row goes, including the empty row. The three actor lists are
     * emptied, but page and pageCount keep their values.
     */
    public void clearItems() {
        int actorIndex = 1;
        if (displayList.contains(summaryElement)) {
            actorIndex += displayList.indexOf(summaryElement);
        }
        int size = displayList.size();
        int count = size - actorIndex;
        Iterator<Serializable> iterator = displayList.iterator();
        while (iterator.hasNext()) {
            Serializable item = iterator.next();
            if (!(item instanceof CollectionProcess) && !(item instanceof TabLayoutDelegate.Element)) {
                iterator.remove();
            }
        }
        finishedActors.clear();
        unfinishedActors.clear();
        actorGroups.clear();
        if (count > 0) {
            notifyItemRangeRemoved(actorIndex, count);
        }

    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }


    public int getPageCount() {
        return pageCount;
    }

    /**
     * Participants are listed only for named, valid collections; anonymous or invalid ones keep
     * the list to the header area.
     */
    public boolean isParticipantVisible() {
        return !collectionProcess.is_anonymous && collectionProcess.is_valid;
    }

    /**
     * pageIndex counts from 1. With 12 finished actors pageCount is 3, and page 3 covers indices
     * 10 to 14, clipped to 10 and 11. A page past pageCount gives null instead of an empty array.
     */
    public long[] getPageIds(int pageIndex) {
        if (pageIndex <= pageCount) {
            List<Long> longList = new ArrayList<>();
            int startIndex = (pageIndex - 1) * PAGE_SIZE;
            int endIndex = pageIndex * PAGE_SIZE;
            for (int i = startIndex; i < Math.min(endIndex, finishedActors.size()); i++) {
                ProcessActor actor = finishedActors.get(i);
                longList.add(actor.id);
            }
            return CalUtils.toLongArray(longList.toArray(new Long[0]));
        } else {
            return null;
        }
    }


    /**
     * Returns a new list with finished actors first, then unfinished ones, so changing it leaves
     * the adapter's lists unchanged.
     */
    public List<ProcessActor> getAllActors() {
        List<ProcessActor> list = new ArrayList<>();
        list.addAll(finishedActors);
        list.addAll(unfinishedActors);
        return list;
    }

    /**
     * The key goes to the header row as a change payload, so its view can rebind only the part
     * named, as removeActor does with "progress".
     */
    public void refreshByKey(String key) {
        if (collectionProcess != null) {
            notifyItemChanged(displayList.indexOf(collectionProcess), key);
        }
    }

    /**
     * When the current process is not in the list, which includes the first call while it is still
     * null, the new header is inserted at row 0. Otherwise it replaces the old header at the same
     * position.
     */
    public void replaceCollectionProcess(CollectionProcess process) {
        int position = displayList.indexOf(collectionProcess);
        if (position == -1) {
            this.collectionProcess = process;
            displayList.add(0, process);
            notifyItemInserted(0);
        } else {
            displayList.set(position, process);
            this.collectionProcess = process;
            notifyItemChanged(position, "");
        }
    }

    /**
     * A new summary is inserted at row 1, just under the header, when there is none yet or the
     * current one has size 0. Otherwise it replaces the old summary where it sits.
     */
    public void setSummaryElement(TabLayoutDelegate.Element summaryElement) {
        if (this.summaryElement == null || (this.summaryElement != null && this.summaryElement.size() == 0)) {
            this.summaryElement = summaryElement;
            displayList.add(1, summaryElement);
            notifyItemInserted(1);
        } else {
            int index = displayList.indexOf(this.summaryElement);
            this.summaryElement = summaryElement;
            displayList.set(index, summaryElement);
            notifyItemChanged(index, "");
        }
    }

    /**
     * Builds the uploaded and not-uploaded counts. With total_count 8 and finished_count 3 the
     * tabs read 3 and 5; with no progress both read 0. Anonymous collections leave both texts
     * null, so no summary is added.
     */
    public void addProgressSummary() {
        if (collectionProcess != null) {
            String uploadedText = null;
            String notUploadedText = null;
            if (collectionProcess.progress == null) {
                if (!collectionProcess.is_anonymous) {
                    uploadedText = context.getString(R.string.how_many_people_have_uploaded, 0);
                    notUploadedText = context.getString(R.string.how_many_people_have_not_uploaded, 0);
                }
            } else {
                if (!collectionProcess.is_anonymous) {
                    uploadedText = context.getString(R.string.how_many_people_have_uploaded, collectionProcess.progress.finished_count);
                    notUploadedText = context.getString(R.string.how_many_people_have_not_uploaded, collectionProcess.progress.total_count - collectionProcess.progress.finished_count);
                }
            }
            if (!TextUtils.isEmpty(uploadedText) && !TextUtils.isEmpty(notUploadedText)) {
                TabLayoutDelegate.Element summaryElement = new TabLayoutDelegate.Element(uploadedText, notUploadedText).paddingLeft(SystemHelper.dpToPx(context, 15.0F)).paddingRight(SystemHelper.dpToPx(context, 15.0F));
                setSummaryElement(summaryElement);
            }
        }
    }

    public void removeSummaryElement() {
        if (summaryElement != null && displayList.contains(summaryElement)) {
            int position = displayList.indexOf(summaryElement);
            displayList.remove(position);
            notifyItemRemoved(position);
            summaryElement = null;
        }
    }

    /**
     * A finished actor is removed along with its item rows, and both total_count and
     * finished_count go down by one. An unfinished actor only lowers total_count. Removal is
     * announced only when the actor's tab is showing, because the other tab's rows are not in
     * displayList. Afterwards the header, summary and empty row are all refreshed from the new
     * counts. progress must be non-null whenever an actor is found.
     */
    public void removeActor(ProcessActor actor) {
        int position;
        if (finishedActors.contains(actor)) {
            DataTypes.ActorWithItems actorWithItems = null;
            for (int i = 0; i < actorGroups.size(); i++) {
                ProcessActor groupActor = actorGroups.get(i).getCollectionActor();
                if (groupActor.equals(actor)) {
                    actorWithItems = actorGroups.get(i);
                    break;
                }
            }
            if (actorWithItems != null) {
                position = displayList.indexOf(actor);
                List<CollectionItem> items = actorWithItems.process_items;
                displayList.remove(actor);
                displayList.removeAll(items);
                if (showingUploaded) {
                    // The item rows sit directly after their actor row, so one range covers them:
                    // an actor at row 4 with two items removes rows 4 to 6.
                    notifyItemRangeRemoved(position, 1 + items.size());
                }
                actorGroups.remove(actorWithItems);
            } else {
                position = displayList.indexOf(actor);
                displayList.remove(actor);
                if (showingUploaded) {
                    notifyItemRemoved(position);
                }
            }
            finishedActors.remove(actor);
            collectionProcess.progress.total_count--;
            collectionProcess.progress.finished_count--;
        } else if (unfinishedActors.contains(actor)) {
            position = displayList.indexOf(actor);
            displayList.remove(actor);
            if (!showingUploaded) {
                notifyItemRemoved(position);
            }
            unfinishedActors.remove(actor);
            collectionProcess.progress.total_count--;
        }
        refreshByKey("progress");
        addProgressSummary();
        updateEmptyState();
    }

    /**
     * The row stays in the list. A file item is flagged as deleted and the whole row is rebound so
     * that it shows the flag.
     */
    public void removeItem(CollectionItem item) {
        int position = (displayList.indexOf(item));
        if (position != -1) {
            if (item.item instanceof FileItem) {
                ((FileItem) item.item).set_deleted(true);
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Stops at the first collection item, across all groups, whose wrapped item equals fileItem.
     * The outer break check ends the group loop once a match is found.
     */
    public void removeFileItem(BaseItem fileItem) {
        CollectionItem removeItem = null;
        for (int i = 0; i < actorGroups.size(); i++) {
            if (removeItem != null) {
                break;
            }
            List<CollectionItem> items = actorGroups.get(i).process_items;
            for (int j = 0; j < items.size(); j++) {
                CollectionItem item = items.get(j);
                if (item.item.equals(fileItem)) {
                    removeItem = item;
                    break;
                }
            }
        }
        if (removeItem != null) {
            removeItem(removeItem);
        }
    }

    /**
     * Groups are always kept. Rows are appended only while the uploaded tab shows, each group
     * giving its actor row and then its items. Two groups with 3 and 1 items, added at size 3,
     * insert rows 3 to 8.
     */
    public void addActorGroups(List<DataTypes.ActorWithItems> actorGroups) {
        if (actorGroups != null) {
            this.actorGroups.addAll(actorGroups);
            if (this.showingUploaded) {
                int position = displayList.size();
                for (DataTypes.ActorWithItems group : actorGroups) {
                    displayList.add(group.getCollectionActor());
                    displayList.addAll(group.process_items);
                }
                notifyItemRangeInserted(position, displayList.size() - position);
            }
        }
    }


    /**
     * With no groups yet this is a plain append. Otherwise the caller's list becomes actorGroups
     * itself, and the uploaded tab's rows are cleared and rebuilt from it. When the other tab is
     * showing, only the stored groups change.
     */
    public void replaceActorGroups(List<DataTypes.ActorWithItems> actorGroups) {
        if (this.actorGroups.size() == 0) {
            addActorGroups(actorGroups);
        } else if (actorGroups != null) {
            this.actorGroups = actorGroups;
            if (this.showingUploaded) {
                // The first actor row follows the summary when it is listed, or else the header.
                int actorIndex = displayList.contains(summaryElement) ? displayList.indexOf(summaryElement) + 1 : displayList.indexOf(collectionProcess) + 1;
                int count = displayList.size() - actorIndex;
                Iterator<Serializable> iterator = displayList.iterator();
                while (iterator.hasNext()) {
                    Serializable item = iterator.next();
                    if (!(item instanceof CollectionProcess) && !(item instanceof TabLayoutDelegate.Element)) {
                        iterator.remove();
                    }
                }
                notifyItemRangeRemoved(actorIndex, count);
                int position = displayList.size();
                for (DataTypes.ActorWithItems group : actorGroups) {
                    displayList.add(group.getCollectionActor());
                    displayList.addAll(group.process_items);
                }
                notifyItemRangeInserted(position, displayList.size() - position);
            }
        }
    }

    /**
     * Switches to the uploaded tab. Every row except the header and summary is cleared, and each
     * group's actor row and items are appended. The flag is set before updateEmptyState so that
     * the empty row checks finishedActors and uses the uploaded-tab text.
     */
    public void rebuildWithItems() {
        // With participants visible the summary is expected in the list, and actor rows start
        // after it; otherwise they start after the header.
        int actorIndex = isParticipantVisible() ? displayList.indexOf(summaryElement) + 1 : displayList.indexOf(collectionProcess) + 1;
        int count = displayList.size() - actorIndex;
        Iterator<Serializable> iterator = displayList.iterator();
        while (iterator.hasNext()) {
            Serializable item = iterator.next();
            if (!(item instanceof CollectionProcess) && !(item instanceof TabLayoutDelegate.Element)) {
                iterator.remove();
            }
        }
        notifyItemRangeRemoved(actorIndex, count);
        int position = displayList.size();
        for (DataTypes.ActorWithItems group : actorGroups) {
            displayList.add(group.getCollectionActor());
            displayList.addAll(group.process_items);
        }
        notifyItemRangeInserted(position, displayList.size() - position);
        showingUploaded = true;
        updateEmptyState();
    }

    /**
     * Switches to the not-uploaded tab, where each unfinished actor gets one row and no items.
     * When participants are hidden, the rows and the flag stay as they are and only the empty row
     * is refreshed.
     */
    public void rebuildWithActors() {
        if (isParticipantVisible()) {
            int actorIndex = displayList.indexOf(summaryElement) + 1;
            int count = displayList.size() - actorIndex;
            Iterator<Serializable> iterator = displayList.iterator();
            while (iterator.hasNext()) {
                Serializable item = iterator.next();
                if (!(item instanceof CollectionProcess) && !(item instanceof TabLayoutDelegate.Element)) {
                    iterator.remove();
                }
            }
            notifyItemRangeRemoved(actorIndex, count);
            int position = displayList.size();
            for (ProcessActor actor : unfinishedActors) {
                displayList.add(actor);
            }
            notifyItemRangeInserted(position, displayList.size() - position);
            showingUploaded = false;
        }
        updateEmptyState();
    }

    /**
     * The text is refreshed first, so an empty row already in the list is set and rebound with its
     * new wording. The empty row is appended at the end when the showing tab's actor list is
     * empty, and removed otherwise.
     */
    public void updateEmptyState() {
        updateEmptyContent();
        if (showingUploaded) {
            //如果已经上传列表没有数据要显示empty
            if (finishedActors.isEmpty()) {
                int index = displayList.indexOf(emptyElement);
                if (index == -1) {
                    displayList.add(emptyElement);
                    notifyItemInserted(displayList.size() - 1);
                } else {
                    displayList.set(index, emptyElement);
                    notifyItemChanged(index);
                }
            } else {
                int index = displayList.indexOf(emptyElement);
                if (index != -1) {
                    displayList.remove(index);
                    notifyItemRemoved(index);
                }
            }
        } else {
            //如果未上传列表没有数据要显示empty
            if (unfinishedActors.isEmpty()) {
                int index = displayList.indexOf(emptyElement);
                if (index == -1) {
                    displayList.add(emptyElement);
                    notifyItemInserted(displayList.size() - 1);
                } else {
                    displayList.set(index, emptyElement);
                    notifyItemChanged(index);
                }
            } else {
                int index = displayList.indexOf(emptyElement);
                if (index != -1) {
                    displayList.remove(index);
                    notifyItemRemoved(index);
                }
            }
        }

    }

    /**
     * An invalid collection takes priority and gets a no-access message with both sizes at 16.
     * Other cases pick the message for the showing tab, with an empty sub-line and sizes 16 and
     * 12.
     */
    private void updateEmptyContent() {
        if (!collectionProcess.is_valid) {
            emptyElement.setContent(context.getString(R.string.yout_have_no_permission_to_access_this_folder));
            emptyElement.setSubContent(context.getString(R.string.the_collection_is_invalid));
            emptyElement.setContentSize(16);
            emptyElement.setSuContentSize(16);
        } else if (collectionProcess.is_closed || collectionProcess.is_expired) {
            if (showingUploaded) {
                emptyElement.setContent(context.getString(R.string.no_one_upload_file));
                emptyElement.setSubContent("");
            } else {
                emptyElement.setContent(context.getString(R.string.everyone_have_upload_files));
                emptyElement.setSubContent("");
            }
            emptyElement.setContentSize(16);
            emptyElement.setSuContentSize(12);
        } else {
            if (showingUploaded) {
                emptyElement.setContent(context.getString(R.string.no_one_upload_file));
                emptyElement.setSubContent("");
            } else {
                emptyElement.setContent(context.getString(R.string.everyone_have_upload_files));
                emptyElement.setSubContent("");
            }

            emptyElement.setContentSize(16);
            emptyElement.setSuContentSize(12);
        }
    }

    /**
     * Ceiling division by PAGE_SIZE: 10 actors give (9 / 5) + 1 = 2 pages, 11 give 3, and 0 gives
     * 0.
     */
    private void updatePaging() {
        page = 1;

        int totalCount = finishedActors.size();
        if (totalCount > 0) {
            pageCount = (totalCount - 1) / PAGE_SIZE + 1;
        } else {
            pageCount = 0;
        }
    }
}
