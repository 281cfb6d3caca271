/*
 * Lists the collaboration child messages of one parent message and keeps their read state in step
 * with the server. onCreate wires a CollabMessageDelegate into the adapter and routes row clicks
 * to the invitation screen and swipe buttons to deleteMessages or markAsRead. It then starts
 * loadMessages and markAllRead side by side. loadMessages turns each collaboration bundle into a
 * Message wrapper that the delegate can match, replaces the adapter's items and toggles the empty
 * page. Each successful delete or mark-as-read reloads the whole list rather than editing rows in
 * place.
 */
package com.cybezo.msg.collab;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.CybezoRedirector;
import com.cybezo.api.MessageApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.delegate.CollabMessageDelegate;
import com.cybezo.msg.manager.MessageUnReadManager;
import com.cybezo.msg.view.IChildMessageListView;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The collaboration messages gathered under one message (intent extra "message"): each
 * invitation or change, newest first. Opening the list marks them read; one opens its invitation,
 * and the swipe menu deletes it or marks it read.
 */
@Route(path = "/msg/activity/CollabMessageListActivity")
public class CollabMessageListActivity extends BaseActionBarActivity implements IChildMessageListView {
    private Message message;
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;
    /**
     * The adapter is final and created with the activity, so the delegate registered in onCreate
     * and every later setItems act on one adapter.
     */
    private final ListDelegationAdapter<Message> adapter = new ListDelegationAdapter<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        message = (Message) getIntent().getSerializableExtra("message");
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);

        CollabMessageDelegate delegate = new CollabMessageDelegate(this);
        delegate.setOnItemClickListener(new ItemClickListener<Message>() {
            @Override
            public void onItemClick(View view, Message child, int position) {
                CybezoRedirector.openCollabInfo(CollabMessageListActivity.this, child);
            }
        });
        delegate.setOnSwipeMenuClickListener(new OnSwipeMenuClickListener<Message>() {
            @Override
            public void onMenuClick(Message child, View view, MenuItemBean bean, int position, Point absPoint) {
                // Position 0 is the delete button in BaseMessageDelegate's swipe menu; any other
                // position is treated as mark-as-read, and both act on the one child's id.
                if (position == 0) {
                    deleteMessages(child.getId());
                } else {
                    markAsRead(child.getId());
                }
            }
        });
        adapter.addDelegate(delegate);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        // The empty page is set once here; showEmpty and a load with no rows switch to it.
        pageContainer.setEmptyPage(Blankpage.create(this, getString(R.string.empty_message)));
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        // The loading state stays shown until the first loadMessages result, success or error,
        // clears it.
        pageContainer.setIsLoading(true);
        loadMessages();
        // markAllRead runs alongside the first load without waiting for it, so the two requests
        // can finish in either order.
        markAllRead();
    }

    private void loadMessages() {
        // With no parent message there is nothing to request, so the empty page is shown at once.
        if (message == null) {
            showEmpty();
            return;
        }
        // The same request arguments are sent on every call, and setItems below replaces the rows,
        // so a refresh or reload rebuilds the list rather than appending to it.
        NetEngine.request(MessageApi.getChildMessages(message.getId(), null, 1)).enqueue(new NetCallBack<DataTypes.CollabMsgBundle>() {
            @Override
            public void onSuccess(DataTypes.CollabMsgBundle response) {
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                List<Message> children = new ArrayList<>();
                if (response.messages != null) {
                    // Each bundle becomes a collab-typed Message whose most recent message is the
                    // bundle itself, which is what CollabMessageDelegate's view-type check looks
                    // for.
                    for (Message.CollabItemBundle bundle : response.messages) {
                        Message child = new Message();
                        child.setId(bundle.id);
                        child.setType(MessageType.collab.name());
                        child.setObject_typed_id(bundle.object_typed_id);
                        // has_read 0 gives an unread count of 1 and any other value gives 0, so
                        // each row counts at most one unread message.
                        child.setUnread_count(bundle.has_read == 0 ? 1 : 0);
                        child.setModified_at(bundle.updated);
                        child.setMost_recent_message(bundle);
                        children.add(child);
                    }
                }
                // Items are set before the empty check, so a reload that returns nothing also
                // clears the old rows.
                adapter.setItems(children);
                if (children.isEmpty()) {
                    showEmpty();
                } else {
                    pageContainer.setIsEmpty(false);
                }
            }

            @Override
            public void onError(Exception e) {
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
                // On error the previous rows stay in the adapter and the empty page is not forced.
                handleException(e);
            }
        });
    }

    /**
     * Opening the list reads all its messages.
     */
    private void markAllRead() {
        // The call is skipped when the parent has nothing unread, so the global counter is never
        // lowered by zero or by a negative count.
        if (message == null || message.getUnread_count() <= 0) {
            return;
        }
        NetEngine.request(MessageApi.markMessageChildrenRead(message.getId())).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // The global unread counter drops by the parent's count only when the success flag
                // is set, and the parent is zeroed afterwards so that a second call would be
                // skipped.
                if (response.success) {
                    MessageUnReadManager.getInstance().decreaseUnreadCount(message.getUnread_count());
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
    public void markAsRead(long... messageIds) {
        // The request names the collab type along with the ids; the varargs allow several ids,
        // though the swipe menu passes one.
        NetEngine.request(MessageApi.markChildMessagesRead(MessageType.collab, messageIds)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // A full reload picks up the new read state, since local rows are not edited.
                loadMessages();
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    public void deleteMessages(long... messageIds) {
        NetEngine.request(MessageApi.deleteChildMessages(MessageType.collab, messageIds)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // The list is reloaded so deleted rows disappear, and an empty result shows the
                // empty page.
                loadMessages();
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    public void showEmpty() {
        // Both the refresh and the loading state are cleared before the empty page shows, since
        // this can run before any request was made.
        refreshLayout.finishRefresh();
        pageContainer.setIsLoading(false);
        pageContainer.setIsEmpty(true);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.menu_collab_message))
                    .showBack(true)
                    .build());
        }
        return true;
    }

    @Override
    public String getPageName() {
        return CollabMessageListActivity.class.getSimpleName();
    }
}
