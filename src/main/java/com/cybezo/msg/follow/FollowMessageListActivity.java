package com.cybezo.msg.follow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.CybezoRedirector;
import com.cybezo.api.MessageApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.user.User;
import com.cybezo.msg.R;
import com.cybezo.msg.view.IChildMessageListView;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * What happened to an item the user follows (intent extra "message", a follow message): who did
 * what, and when, newest first. A change opens the item.
 */
@Route(path = "/msg/activity/FollowMessageListActivity")
public class FollowMessageListActivity extends BaseActionBarActivity implements IChildMessageListView {
    private Message message;
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;
    private final ListDelegationAdapter<Feed> adapter = new ListDelegationAdapter<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        message = (Message) getIntent().getSerializableExtra("message");
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        adapter.addDelegate(new FeedDelegate());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(this, getString(R.string.empty_message)));
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeeds();
            }
        });
        pageContainer.setIsLoading(true);
        loadFeeds();
        if (message != null && message.getUnread_count() > 0) {
            markAsRead(message.getId());
        }
    }

    private BaseItem followedItem() {
        if (message != null && message.getMost_recent_message() instanceof Message.FollowItemBundle) {
            return ((Message.FollowItemBundle) message.getMost_recent_message()).item;
        }
        return null;
    }

    private void loadFeeds() {
        if (message == null) {
            showEmpty();
            return;
        }
        NetEngine.request(MessageApi.getFollowChildMessages(message.getId(), null, 1)).enqueue(new NetCallBack<DataTypes.FollowChildListResponse>() {
            @Override
            public void onSuccess(DataTypes.FollowChildListResponse response) {
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                List<Feed> feeds = response.messages != null ? response.messages : new ArrayList<Feed>();
                adapter.setItems(new ArrayList<>(feeds));
                if (feeds.isEmpty()) {
                    showEmpty();
                } else {
                    pageContainer.setIsEmpty(false);
                }
            }

            @Override
            public void onError(Exception e) {
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                handleException(e);
            }
        });
    }

    /**
     * Follow messages are read as a whole; they do not count towards the unread badge.
     */
    @Override
    public void markAsRead(long... messageIds) {
        NetEngine.request(MessageApi.markMessageChildrenRead(message.getId())).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                if (response.success) {
                    message.setUnread_count(0);
                }
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    public void deleteMessages(long... messageIds) {
        NetEngine.request(MessageApi.deleteChildMessages(MessageType.follow, messageIds)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                loadFeeds();
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    public void showEmpty() {
        refreshLayout.finishRefresh();
        pageContainer.setIsLoading(false);
        pageContainer.setIsEmpty(true);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            BaseItem item = followedItem();
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(item != null ? item.name : getString(R.string.menu_follow_message))
                    .showBack(true)
                    .build());
        }
        return true;
    }

    @Override
    public String getPageName() {
        return FollowMessageListActivity.class.getSimpleName();
    }

    /**
     * One change: who, what, when.
     */
    private class FeedDelegate extends ListAdapterDelegate<Feed> {

        @Override
        protected Class getItemClass() {
            return Feed.class;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View row = LayoutInflater.from(FollowMessageListActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        protected void onBindViewHolder(@NonNull Feed feed, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            StringBuilder who = new StringBuilder();
            if (feed.getActors() != null) {
                for (User actor : feed.getActors()) {
                    if (who.length() > 0) {
                        who.append("、");
                    }
                    who.append(actor.getName());
                }
            }
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(who + " " + (feed.getAction() != null ? feed.getAction() : ""));
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(TimeUtils.formatTime(getResources(), feed.getTime()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseItem item = followedItem();
                    if (item != null) {
                        CybezoRedirector.openItemBrowser(FollowMessageListActivity.this, item, null, true);
                    }
                }
            });
        }
    }
}
