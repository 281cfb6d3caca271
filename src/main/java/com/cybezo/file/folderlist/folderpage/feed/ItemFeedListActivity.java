/*
 * Shows a file's or folder's activity feed in a RecyclerView built entirely in code, with a blank
 * page stacked over it in a FrameLayout. onCreate reads the item from the intent and calls load
 * once. load makes a single NetEngine request and refills the shared feeds list. showFeeds then
 * refreshes the adapter and toggles the blank page. Each row is bound by describe, which joins
 * actor names, an action string from actionRes and object names, and by TimeUtils for the time.
 */
package com.cybezo.file.folderlist.folderpage.feed;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity feed of a file or folder ("ItemInfo"): who did what to it and when, newest as the
 * server orders them. "fromWorkbench" drops the bottom-out transition on leaving, matching how
 * the page was opened.
 */
public class ItemFeedListActivity extends BaseActionBarActivity {
    /**
     * Shared between the network callback, which replaces its contents, and the adapter, which
     * reads it by position.
     */
    private final List<Feed> feeds = new ArrayList<>();
    private BaseItem item;
    private boolean fromWorkbench;
    private View emptyView;
    private final RecyclerView.Adapter<FeedHolder> adapter = new RecyclerView.Adapter<FeedHolder>() {
        @Override
        public FeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row has the same layout, so viewType is ignored and each holder is built in
            // code by createHolder.
            return createHolder();
        }

        @Override
        public void onBindViewHolder(FeedHolder holder, int position) {
            Feed feed = feeds.get(position);
            holder.text.setText(describe(feed));
            holder.time.setText(TimeUtils.formatTime(getResources(), feed.getTime()));
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        // fromWorkbench is read before the null check because the overridden finish() reads it,
        // even when the activity closes at once for a missing item.
        fromWorkbench = getIntent().getBooleanExtra("fromWorkbench", false);
        if (item == null) {
            finish();
            return;
        }
        FrameLayout content = new FrameLayout(this);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        content.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The blank page starts hidden and is only shown by showFeeds after a response, so it does
        // not flash while the request is running.
        emptyView = Blankpage.create(this, getString(R.string.no_content));
        emptyView.setVisibility(View.GONE);
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content);
        load();
    }

    private void load() {
        // One request, with no further pages loaded by this activity.
        NetEngine.request(FileFolderApi.getFeeds(item.getItemTypedId(), 0)).enqueue(new NetCallBack<DataTypes.FeedListResponse>() {
            @Override
            public void onSuccess(DataTypes.FeedListResponse response) {
                // Cleared first so a result replaces the list. A null response or null feed list
                // leaves it empty.
                feeds.clear();
                if (response != null && response.feeds != null) {
                    feeds.addAll(response.feeds);
                }
                showFeeds();
            }

            @Override
            public void onError(Exception e) {
                // On failure the current list, empty on this first load, is still shown, so the
                // blank page appears before handleException reports the error.
                showFeeds();
                handleException(e);
            }
        });
    }

    private void showFeeds() {
        // Nothing is refreshed once the activity is closing.
        if (isFinishing()) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * "Ann, Bo uploaded report.pdf": the actors, the action, the objects.
     */
    private String describe(Feed feed) {
        List<String> actors = new ArrayList<>();
        if (feed.getActors() != null) {
            for (User actor : feed.getActors()) {
                // Actors and objects without a name are skipped, so they leave no empty entry
                // between the separators.
                if (actor != null && !TextUtils.isEmpty(actor.getName())) {
                    actors.add(actor.getName());
                }
            }
        }
        List<String> objects = new ArrayList<>();
        if (feed.getObjects() != null) {
            for (BaseItem object : feed.getObjects()) {
                if (object != null && !TextUtils.isEmpty(object.getName())) {
                    objects.add(object.getName());
                }
            }
        }
        // With no named actors the text starts with a space before the action. With no named
        // objects it ends at the action; for example, a single actor Ann with a delete action
        // gives "Ann " plus the delete string.
        StringBuilder text = new StringBuilder(TextUtils.join("、", actors));
        text.append(' ').append(getString(actionRes(Feed.Action.value2Action(feed.getAction()))));
        if (!objects.isEmpty()) {
            text.append(' ').append(TextUtils.join("、", objects));
        }
        return text.toString();
    }

    private static int actionRes(Feed.Action action) {
        // Actions without a case here fall back to the generic feed_action_other text.
        switch (action) {
            case upload:
                return R.string.feed_action_upload;
            case update:
                return R.string.feed_action_update;
            case create:
                return R.string.feed_action_create;
            case copy:
                return R.string.feed_action_copy;
            case move:
                return R.string.feed_action_move;
            case save:
                return R.string.feed_action_save;
            case collab:
                return R.string.feed_action_collab;
            case comment:
                return R.string.feed_action_comment;
            case rename:
                return R.string.feed_action_rename;
            case delete:
                return R.string.feed_action_delete;
            case restore:
                return R.string.feed_action_restore;
            case leave:
                return R.string.feed_action_leave;
            case collection:
                return R.string.feed_action_collection;
            default:
                return R.string.feed_action_other;
        }
    }

    private FeedHolder createHolder() {
        // A 15dp padding is used at the sides, with half of it top and bottom.
        int padding = SystemHelper.dpToPx(this, 15f);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        // RecyclerView layout params with full width make each row span the list.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(this);
        text.setTextSize(14);
        text.setTextColor(ContextCompat.getColor(this, R.color.item_title_default));
        row.addView(text);
        TextView time = new TextView(this);
        time.setTextSize(12);
        time.setTextColor(ContextCompat.getColor(this, R.color.apapter_item_subtitle));
        row.addView(time);
        return new FeedHolder(row, text, time);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.feeds))
                    .showBack(true)
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .build());
        }
        return true;
    }

    @Override
    public void finish() {
        // The bottom-out transition is applied after super.finish() so it affects this closing. It
        // is skipped when the page came from the workbench.
        super.finish();
        if (!fromWorkbench) {
            CybezoAnimationUtils.transitionBottomOut(this);
        }
    }

    @Override
    public String getPageName() {
        return ItemFeedListActivity.class.getSimpleName();
    }

    /**
     * Keeps both text views so binding needs no view lookups.
     */
    static class FeedHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView time;

        FeedHolder(View itemView, TextView text, TextView time) {
            super(itemView);
            this.text = text;
            this.time = time;
        }
    }
}
