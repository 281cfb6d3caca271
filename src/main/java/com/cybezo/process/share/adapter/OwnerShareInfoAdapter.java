/*
 * Builds the list for a process the user has shared. At the top is the process header, then on pro
 * plans a summary tab row at position 1, an optional share-link row, and then either the received
 * or the pending actors with an empty placeholder. setShareProcess is expected to run first,
 * because setActors, removeActor, getItem and refreshEmptyState dereference shareProcess and its
 * share_link. Actors are kept in two lists here and copied into the display list by
 * showReceivedList or showPendingList, which also set showReceived. setActors and removeActor keep
 * the counts in shareProcess.progress, and updateSummary turns those counts into the summary row.
 * Each list edit is paired with a matching notify call.
 */
package com.cybezo.process.share.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.R;
import com.cybezo.common.logger.Logger;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.difflist.display.BaseDisplayList;
import com.cybezo.ext.utils.CalUtils;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.process.collection.delegate.TabLayoutDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分享过的 共享人员列表
 */
public class OwnerShareInfoAdapter extends ListDelegationAdapter<Serializable> {

    /**
     * Starts true. It decides which actor list is displayed and which empty text is used.
     */
    private boolean showReceived;
    private Context context;
    /**
     * These are the adapter's own lists. The display list receives the same actor objects, so
     * removing one by equality works in both places.
     */
    private final List<ProcessActor> pendingActors, receivedActors;
    //分享链接，如果没有，则为空
    private DataTypes.SharedLink lastSharedLink;
    /**
     * Null until updateSummary first builds one on a pro plan; it is inserted at position 1.
     */
    private TabLayoutDelegate.Element summaryElement;
    private ShareProcess shareProcess;
    /**
     * A single placeholder instance that is reused; updateEmptyText rewrites its text before each
     * show.
     */
    private VerticalEmptyDelegate.Element emptyElement;

    /**
     * Computed once in the constructor from the cached user's enterprise plan. It selects the
     * summary row, the link-row rules and the empty-state rules.
     */
    private boolean isProPlan = false;

    public OwnerShareInfoAdapter(Context context) {
        this.showReceived = true;
        this.context = context;
        pendingActors = new ArrayList<>();
        receivedActors = new ArrayList<>();
        emptyElement = new VerticalEmptyDelegate.Element("empty");
        // This needs cached user info and an enterprise to be present when the adapter is
        // constructed.
        isProPlan = EnterpriseInfo.FuncType.isType(AppDataCache.getUserInfo().getEnterprise().plan_functional_type, EnterpriseInfo.FuncType.pro);
        Logger.log("OwnerShareInfoAdapter:", isProPlan);

    }

    /**
     * Replaces the old header in place when found, otherwise inserts the new one at 0. Then the
     * link row is placed, replaced or removed by the plan and access rules below. Example: on a
     * pro plan with collaborators access, both conditions fail and any existing link row is
     * removed.
     */
    public void setShareProcess(ShareProcess shareProcess) {
        int index = ((BaseDisplayList) getItems()).indexOf(this.shareProcess);
        this.shareProcess = shareProcess;
        if (index != -1) {
            ((BaseDisplayList) getItems()).set(index, this.shareProcess);
            notifyItemChanged(index, "");
        } else {
            ((BaseDisplayList) getItems()).add(0, this.shareProcess);
            notifyItemInserted(0);
        }

        // On pro plans the row appears for any access other than collaborators, unless the link
        // comes from a WX applet.
        if (isProPlan && !shareProcess.share_link.access.equals(Access.collaborators.getValue()) && !shareProcess.share_link.isFromWxApplet()) {
            //专业版本 仅在分享链接不是指定人时显示
            index = ((BaseDisplayList) getItems()).indexOf(lastSharedLink);
            if (index != -1) {
                ((BaseDisplayList) getItems()).set(index, shareProcess.share_link);
                notifyItemChanged(index, "");
            } else {
                ((BaseDisplayList) getItems()).add(shareProcess.share_link);
                notifyItemInserted(((BaseDisplayList) getItems()).size() - 1);
            }
        } else if (shareProcess.share_link.access.equals(Access.open_share.getValue())) {
            //公开分享链接 始终显示出来
            index = ((BaseDisplayList) getItems()).indexOf(lastSharedLink);
            if (index != -1) {
                ((BaseDisplayList) getItems()).set(index, shareProcess.share_link);
                notifyItemChanged(index, "");
            } else {
                ((BaseDisplayList) getItems()).add(shareProcess.share_link);
                notifyItemInserted(((BaseDisplayList) getItems()).size() - 1);
            }
        } else {
            // The lookup uses the previous link, because that is the object currently in the
            // display list.
            index = ((BaseDisplayList) getItems()).indexOf(lastSharedLink);
            if (index != -1) {
                ((BaseDisplayList) getItems()).remove(index);
                notifyItemRemoved(index);
            }
        }
        // Updated after the edits so the next call can find the row that was just placed.
        lastSharedLink = shareProcess.share_link;
        // On non-pro plans the placeholder depends on the link, so it is re-evaluated here; pro
        // plans re-evaluate it when an actor list is shown.
        if (!isProPlan) {
            refreshEmptyState();
        }
    }

    public ShareProcess getShareProcess() {
        return shareProcess;
    }

    public DataTypes.SharedLink getSharedLink() {
        return lastSharedLink;
    }

    /**
     * Requires setShareProcess to have run.
     */
    public BaseItem getItem() {
        return shareProcess.share_link.item;
    }

    public void setDescription(String description) {
        shareProcess.description = description;
        int index = ((BaseDisplayList) getItems()).indexOf(shareProcess);
        // The "msg" payload lets the header be rebound partially instead of in full.
        if (index != -1) notifyItemChanged(index, "msg");
    }

    /**
     * add pending actors, and remove the actors in received from both actors lists
     */
    public void addActors(List<ProcessActor> pending, List<ProcessActor> received) {
        // Pending actors are marked unfinished and appended without a duplicate check. Received
        // actors are matched with CalUtils.intersect and removed from both lists, but they are not
        // added anywhere. Progress counts are not touched, and only the tab currently on screen is
        // rebuilt.
        boolean pendingChanged = false, receivedChanged = false;
        if (pending != null && pending.size() > 0) {
            for (ProcessActor actor : pending) {
                actor.hasFinished = false;
            }
            pendingActors.addAll(pending);
            pendingChanged = true;
        }
        if (received != null && received.size() > 0) {
            List<ProcessActor> intersect1 = CalUtils.intersect(receivedActors, received);
            if (intersect1.size() > 0) {
                receivedActors.removeAll(intersect1);
                receivedChanged = true;
            }
            List<ProcessActor> intersect2 = CalUtils.intersect(pendingActors, received);
            if (intersect2.size() > 0) {
                pendingActors.removeAll(intersect2);
                pendingChanged = true;
            }
        }
        if (receivedChanged && showReceived) {
            showReceivedList();
        }
        if (pendingChanged && !showReceived) {
            showPendingList();
        }
    }

    /**
     * Replaces both lists and derives the progress counts, creating progress if it is missing.
     * Example: 3 received and 2 pending give total_count 5 and finished_count 3. The summary row
     * is not refreshed here.
     */
    public void setActors(List<ProcessActor> received, List<ProcessActor> pending) {
        receivedActors.clear();
        pendingActors.clear();
        CollectionUtils.addCollection(receivedActors, received);
        CollectionUtils.addCollection(pendingActors, pending);
        if (shareProcess.progress == null) {
            shareProcess.progress = new com.cybezo.model.process.Process.Progress();
        }

        shareProcess.progress.total_count = receivedActors.size() + pendingActors.size();
        shareProcess.progress.finished_count = receivedActors.size();
        if (showReceived) {
            showReceivedList();
        } else {
            showPendingList();
        }
    }

    /**
     * Removing a received actor lowers both counts; removing a pending actor lowers only the
     * total. Example: 5/3 becomes 4/2 or 4/3. This relies on progress already existing, which
     * setActors ensures. The row is removed only if it is currently displayed.
     */
    public void removeActor(ProcessActor actor) {
        if (receivedActors.contains(actor)) {
            receivedActors.remove(actor);
            shareProcess.progress.total_count--;
            shareProcess.progress.finished_count--;
        } else if (pendingActors.contains(actor)) {
            pendingActors.remove(actor);
            shareProcess.progress.total_count--;
        }
        int index = ((BaseDisplayList) getItems()).indexOf(actor);
        if (index != -1) {
            ((BaseDisplayList) getItems()).removeDisplay(actor);
            notifyItemRemoved(index);
        }
        updateSummary();
        refreshEmptyState();
    }

    public List<ProcessActor> getAllActors() {
        // Returns a new list with received actors first, so editing it does not change the
        // adapter.
        List<ProcessActor> actors = new ArrayList<>();
        actors.addAll(receivedActors);
        actors.addAll(pendingActors);
        return actors;
    }

    public void showReceivedList() {
        int actorSize;
        // Items after the summary element, or after the process header when no summary is shown,
        // are treated as the removed range. With the summary at 1
        // and 6 items in the list, actorIndex is 2 and actorSize is 4.
        int actorIndex = Math.max(((BaseDisplayList) getItems()).indexOf(summaryElement), ((BaseDisplayList) getItems()).indexOf(shareProcess)) + 1;
        actorSize = ((BaseDisplayList) getItems()).size() - actorIndex;
        Iterator<Serializable> iterator = ((BaseDisplayList) getItems()).iterator();
        while (iterator.hasNext()) {
            Serializable next = iterator.next();
            // Every entry that is neither a ShareProcess nor a TabLayoutDelegate.Element is
            // dropped.
            if (!(next instanceof ShareProcess) && !(next instanceof TabLayoutDelegate.Element)) {
                iterator.remove();
            }
        }
        // notify the removed range
        notifyItemRangeRemoved(actorIndex, actorSize);
        int size = ((BaseDisplayList) getItems()).size();
        ((BaseDisplayList) getItems()).addAll(receivedActors);
        // The inserted count is the growth in size, which equals the number of received actors.
        notifyItemRangeInserted(size, ((BaseDisplayList) getItems()).size() - size);
        // The flag is set before refreshEmptyState so the placeholder and its text follow the new
        // tab.
        showReceived = true;
        refreshEmptyState();
    }

    /**
     * Mirrors showReceivedList, but fills the list from pendingActors and clears showReceived.
     */
    public void showPendingList() {
        int actorSize;
        int actorIndex = Math.max(((BaseDisplayList) getItems()).indexOf(summaryElement), ((BaseDisplayList) getItems()).indexOf(shareProcess)) + 1;
        actorSize = ((BaseDisplayList) getItems()).size() - actorIndex;
        Iterator<Serializable> iterator = ((BaseDisplayList) getItems()).iterator();
        while (iterator.hasNext()) {
            Serializable next = iterator.next();
            if (!(next instanceof ShareProcess) && !(next instanceof TabLayoutDelegate.Element)) {
                iterator.remove();
            }
        }
        // notify the removed range
        notifyItemRangeRemoved(actorIndex, actorSize);
        int size = ((BaseDisplayList) getItems()).size();
        ((BaseDisplayList) getItems()).addAll(pendingActors);
        notifyItemRangeInserted(size, ((BaseDisplayList) getItems()).size() - size);
        showReceived = false;
        refreshEmptyState();
    }

    /**
     * Only on pro plans. A missing progress shows 0 and 0. An anonymous process leaves both texts
     * null, so no summary row is set. The not-received figure is total minus finished; for example
     * 5 and 3 give 3 received and 2 not received.
     */
    public void updateSummary() {
        if (!isProPlan) return;
        String title = null;
        String subtitle = null;
        if (shareProcess != null) {
            if (shareProcess.progress == null) {
                if (!shareProcess.is_anonymous) {
                    title = context.getString(R.string.how_many_people_have_received, 0);
                    subtitle = context.getString(R.string.how_many_people_have_not_received, 0);
                }
            } else {
                if (!shareProcess.is_anonymous) {
                    title = context.getString(R.string.how_many_people_have_received, shareProcess.progress.finished_count);
                    subtitle = context.getString(R.string.how_many_people_have_not_received, shareProcess.progress.total_count - shareProcess.progress.finished_count);
                }
            }
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(subtitle)) {
                setSummaryElement(new TabLayoutDelegate.Element(title, subtitle));
            }
        }
    }

    private void setSummaryElement(TabLayoutDelegate.Element summaryElement) {
        if (!isProPlan) return;

        // On the first call the row is inserted at 1, directly under the header; later calls swap
        // the new element in at the old one's index.
        if (this.summaryElement == null || this.summaryElement.size() == 0) {
            this.summaryElement = summaryElement;
            ((BaseDisplayList) getItems()).add(1, this.summaryElement);
            notifyItemInserted(1);
        } else {
            int index = ((BaseDisplayList) getItems()).indexOf(this.summaryElement);
            this.summaryElement = summaryElement;
            ((BaseDisplayList) getItems()).set(index, this.summaryElement);
            notifyItemChanged(index, "");
        }
    }

    public void refreshEmptyState() {
        // An open_share link never shows the placeholder, and the whole list is rebound.
        if (shareProcess.share_link.access.equals(Access.open_share.getValue())) {
            ((BaseDisplayList) getItems()).remove(emptyElement);
            notifyDataSetChanged();
            return;
        }

        // The text is rewritten first, so the set-and-changed branches below rebind the new
        // wording.
        updateEmptyText();
        if (isProPlan) {/**专业版本的空数据的展示**/
            // On pro plans the placeholder appears exactly when the visible tab's list is empty.
            if (showReceived) {
                if (receivedActors.isEmpty()) {
                    int index = ((BaseDisplayList) getItems()).indexOf(emptyElement);
                    if (index == -1) {
                        ((BaseDisplayList) getItems()).add(emptyElement);
                        notifyItemInserted(((BaseDisplayList) getItems()).size() - 1);
                    } else {
                        ((BaseDisplayList) getItems()).set(index, emptyElement);
                        notifyItemChanged(index);
                    }
                } else {
                    int index = ((BaseDisplayList) getItems()).indexOf(emptyElement);
                    if (index != -1) {
                        ((BaseDisplayList) getItems()).remove(index);
                        notifyItemRemoved(index);
                    }
                }
            } else {
                if (pendingActors.isEmpty()) {
                    int index = ((BaseDisplayList) getItems()).indexOf(emptyElement);
                    if (index == -1) {
                        ((BaseDisplayList) getItems()).add(emptyElement);
                        notifyItemInserted(((BaseDisplayList) getItems()).size() - 1);
                    } else {
                        ((BaseDisplayList) getItems()).set(index, emptyElement);
                        notifyItemChanged(index);
                    }
                } else {
                    int index = ((BaseDisplayList) getItems()).indexOf(emptyElement);
                    if (index != -1) {
                        ((BaseDisplayList) getItems()).remove(index);
                        notifyItemRemoved(index);
                    }
                }
            }
        } else {
            // On non-pro plans the placeholder is shown unless the last link came from a WX
            // applet.
            if (lastSharedLink != null && lastSharedLink.isFromWxApplet()) {
                int index = ((BaseDisplayList) getItems()).indexOf(emptyElement);
                if (index != -1) {
                    ((BaseDisplayList) getItems()).remove(index);
                    notifyItemRemoved(index);
                }
            } else {
                int index = ((BaseDisplayList) getItems()).indexOf(emptyElement);
                if (index == -1) {
                    ((BaseDisplayList) getItems()).add(emptyElement);
                    notifyItemInserted(((BaseDisplayList) getItems()).size() - 1);
                } else {
                    ((BaseDisplayList) getItems()).set(index, emptyElement);
                    notifyItemChanged(index);
                }
            }

        }

    }

    /**
     * Pro plans get text that depends on the tab; other plans get the pro-version tip. The sizes
     * are reapplied on every call.
     */
    private void updateEmptyText() {
        if (isProPlan) {
            if (showReceived) {
                emptyElement.setContent(context.getString(R.string.no_one_has_received));
                emptyElement.setSubContent("");
            } else {
                emptyElement.setContent(context.getString(R.string.everyone_has_received));
                emptyElement.setSubContent("");
            }
        } else {
            emptyElement.setContent(context.getString(R.string.share_pro_version_tip));
            emptyElement.setSubContent("");
        }
        emptyElement.setContentSize(16);
        emptyElement.setSuContentSize(12);
    }
}
