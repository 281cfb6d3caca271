/*
 * Shows the message list: a MessageListPresenter loads messages for the current filter,
 * messageType, and calls back into showMessages, which puts a search row and a title row before
 * the messages and hands the rows to a delegation adapter with one delegate per message kind.
 * Tapping the title opens a filter menu that changes messageType and reloads, while taps and swipe
 * buttons go to the presenter to open, delete or mark messages read. Add events from EventBus
 * trigger a reload, and the presenter's per-item callbacks edit the adapter's list in place. Most
 * view work waits, through runWhenState, until the fragment is resumed.
 */
package com.cybezo.msg;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import android.graphics.Point;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseListFragment;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.framework.EventBusInterface;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.base.list.TitleElement;
import com.cybezo.base.list.TitleElementDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.StickyLayoutManager;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.message.IMessageBean;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.delegate.BehaviorReviewMessageDelegate;
import com.cybezo.msg.delegate.CollabMessageDelegate;
import com.cybezo.msg.delegate.CollectionMessageDelegate;
import com.cybezo.msg.delegate.CommentMessageDelegate;
import com.cybezo.msg.delegate.FollowMessageDelegate;
import com.cybezo.msg.delegate.ReviewMessageDelegate;
import com.cybezo.msg.delegate.ReviewProcessMessageDelegate;
import com.cybezo.msg.delegate.ShareMessageDelegate;
import com.cybezo.msg.manager.MessageEvent;
import com.cybezo.msg.presenter.MessageListPresenter;
import com.cybezo.msg.view.IMessageListView;
import com.cybezo.service.msg.MsgService;
import com.cybezo.storage.StorageProvider;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageListFragmentV2 extends BaseListFragment implements EventBusInterface<MessageEvent>, IMessageListView {
    /**
     * View references filled in createContentView; initViews and the callbacks below assume they
     * are already set.
     */
    CustomRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    PageContainer pageContainer;
    MessageListPresenter presenter;
    ListDelegationAdapter<Serializable> adapter;
    /**
     * Current filter; loads, the check in showMessages, the search screen and the filter menu all
     * read it, and it starts as all.
     */
    MessageType messageType = MessageType.all;

    /**
     * One instance is shared by all eight message delegates, so every message kind opens through
     * the same path.
     */
    private ItemClickListener<Message> itemClickListener = new ItemClickListener<Message>() {
        @Override
        public void onItemClick(View view, Message element, int adapterPosition) {
            // An unread message is marked read before its page opens; the message service picks
            // the page by the message's type.
            if (element.getUnread_count() > 0) {
                presenter.markRead(element);
            }
            MsgService service = (MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation();
            if (service != null) {
                service.gotoMsgDetailPage(getActivity(), element, false);
            }
        }
    };

    /**
     * Every position other than 0 is handled as mark-read.
     */
    private OnSwipeMenuClickListener<Message> swipeMenuClickListener = new OnSwipeMenuClickListener<Message>() {
        @Override
        public void onMenuClick(Message msgs, View view, MenuItemBean bean, int position, Point absPoint) {
            // the left button deletes the message, the right one marks it read
            if (position == 0) {
                presenter.deleteMessage(msgs);
            } else {
                presenter.markRead(msgs);
            }
        }
    };

    @Override
    public void onActionBarReady(ActionLayoutManager actionBarLayoutManager) {
        // Sets a title with no back button; nothing is set if no manager is passed in.
        super.onActionBarReady(actionBarLayoutManager);
        if (actionBarLayoutManager != null) {
            actionBarLayoutManager.setParams(ActionLayoutManager.Params.builder()
                    .showBack(false)
                    .title(getString(R.string.Message))
                    .build());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before registering, because a delivered event calls
        // presenter.loadMessages; registration is undone in onDestroy so no events reach a
        // destroyed fragment.
        presenter = new MessageListPresenter(this, this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getPageTitle() {
        // Returns the class's simple name rather than a display string.
        return MessageListFragmentV2.class.getSimpleName();
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent; the three views must be looked up before initViews, which
        // wires listeners onto them.
        View content = inflater.inflate(R.layout.sticky_recyclerview_loading_layout, null);
        refreshLayout = (CustomRefreshLayout) content.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) content.findViewById(R.id.list);
        pageContainer = (PageContainer) content.findViewById(R.id.page_content);
        initViews();
        return content;
    }

    private void initViews() {

        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        FragmentActivity context = getActivity();
        // Counts rows: 0, 1 or 2 rows reports empty and 3 or more does not, so a list holding only
        // the two header rows counts as empty.
        adapter = new EmptyableListDelegationAdapter<Serializable>() {
            @Override
            public boolean isEmpty() {
                // only the search and title rows are present
                return getItems().size() <= 2;
            }
        };
        // Hands the action bar view to the sticky layout manager when one exists; otherwise the
        // list is left unchanged.
        StickyLayoutManager stickyLayoutManager = new StickyLayoutManager(getContext(), adapter) {
            @Override
            public void onActionBarResourceNeeded(List<View> views) {
                if (getActionLayoutManager() != null) {
                    views.add(getActionLayoutManager().getActionBarView());
                }

            }
        };
        recyclerView.setLayoutManager(stickyLayoutManager);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(context));
        //search
        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(context);
        searchElementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement element, int adapterPosition) {
                // The search screen opens scoped to the current filter.
                CybezoRedirector.openSearchMessage(MessageListFragmentV2.this, messageType);
            }
        });

        //comment
        CommentMessageDelegate open = new CommentMessageDelegate(context);
        open.setOnItemClickListener(itemClickListener);
        open.setOnSwipeMenuClickListener(swipeMenuClickListener);
        //review
        ReviewMessageDelegate review = new ReviewMessageDelegate(context);
        review.setOnItemClickListener(itemClickListener);
        review.setOnSwipeMenuClickListener(swipeMenuClickListener);
        //share
        ShareMessageDelegate share = new ShareMessageDelegate(context);
        share.setOnItemClickListener(itemClickListener);
        share.setOnSwipeMenuClickListener(swipeMenuClickListener);
        //collab
        CollabMessageDelegate collab = new CollabMessageDelegate(context);
        collab.setOnItemClickListener(itemClickListener);
        collab.setOnSwipeMenuClickListener(swipeMenuClickListener);
        //follow
        FollowMessageDelegate follow = new FollowMessageDelegate(context);
        follow.setOnItemClickListener(itemClickListener);
        follow.setOnSwipeMenuClickListener(swipeMenuClickListener);
        //receive and archive
        CollectionMessageDelegate collection = new CollectionMessageDelegate(context);
        collection.setOnItemClickListener(itemClickListener);
        collection.setOnSwipeMenuClickListener(swipeMenuClickListener);
        //review process message
        ReviewProcessMessageDelegate reviewProcessMessageDelegate = new ReviewProcessMessageDelegate(context);
        reviewProcessMessageDelegate.setOnItemClickListener(this.itemClickListener);
        reviewProcessMessageDelegate.setOnSwipeMenuClickListener(this.swipeMenuClickListener);
        //behavior review message
        BehaviorReviewMessageDelegate behaviorReviewMessageDelegate = new BehaviorReviewMessageDelegate(context);
        behaviorReviewMessageDelegate.setOnItemClickListener(this.itemClickListener);
        behaviorReviewMessageDelegate.setOnSwipeMenuClickListener(this.swipeMenuClickListener);
        adapter.addDelegate(open);
        adapter.addDelegate(review);
        adapter.addDelegate(share);
        adapter.addDelegate(collab);
        adapter.addDelegate(follow);
        adapter.addDelegate(collection);
        adapter.addDelegate(reviewProcessMessageDelegate);
        adapter.addDelegate(behaviorReviewMessageDelegate);

        // The search and title delegates render the two header rows built in showMessages.
        adapter.addDelegate(searchElementDelegate);
        TitleElementDelegate titleElementDelegate = new TitleElementDelegate(context);
        titleElementDelegate.setOnTitleClickListener(new ItemClickListener<TitleElement>() {
            @Override
            public void onItemClick(View view, TitleElement element, int adapterPosition) {
                showFilterMenu();
            }
        });
        adapter.addDelegate(titleElementDelegate);

        recyclerView.setAdapter(adapter);
        pageContainer.setEmptyPage(createEmptyView());
        // The container is bound to the adapter whose isEmpty is overridden above, with the blank
        // view from createEmptyView as its empty page.
        pageContainer.bindAdapter(adapter);
    }

    @Override
    public void onLoadData(boolean isRecreate, Bundle savedInstanceState) {
        super.onLoadData(isRecreate, savedInstanceState);
        // Both branches load with the same arguments; only a recreated fragment shows the loading
        // indicator first.
        if (isRecreate) {
            showLoading();
            presenter.loadMessages(messageType, true, true);
        } else {
            presenter.loadMessages(messageType, true, true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Deferred until the fragment is next resumed; if it has no view by then, the filter falls
        // back to all.
        this.runWhenState(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    messageType = MessageType.all;
                }
            }
        }, Lifecycle.State.RESUMED);
    }

    @Override
    public void showLoading() {
        // Nothing is queued once the activity is destroyed; otherwise the change waits until the
        // fragment is resumed.
        if (isActivityDestroyed()) return;
        runWhenState(new Runnable() {
            @Override
            public void run() {
                pageContainer.setLoadingText(getString(R.string.disk_has_loaded));
                pageContainer.setIsLoading(true);
            }
        }, Lifecycle.State.RESUMED);
    }

    @Override
    public void hideLoading() {
        if (isActivityDestroyed()) return;
        runWhenState(new Runnable() {
            @Override
            public void run() {
                // Stops both the pull-to-refresh spinner and the page's loading state.
                refreshLayout.finishRefresh();
                pageContainer.setIsLoading(false);
            }
        }, Lifecycle.State.RESUMED);
    }

    @Override
    public synchronized void showMessages(MessageType sourceMessageType, boolean fromServer, final List<Message> messages) {
        // Results for any type other than the current filter are dropped, so a slow load for an
        // earlier filter cannot overwrite the list after the user switches.
        if (messageType.equals(sourceMessageType)) {
            final List<Serializable> temp = new ArrayList<>();
            // Header rows are added for any specific filter, and for all only when messages exist.
            // For example, review with no messages gives [search, title], while all with none
            // gives an empty list.
            if (!messageType.equals(MessageType.all) || (messages != null && !messages.isEmpty())) {
                SearchElement searchElement = new SearchElement(getString(R.string.search_title_message));
                temp.add(searchElement);

                TitleElement titleElement = new TitleElement(presenter.getTypeTitle(messageType));
                titleElement.actionText = getString(R.string.fliter_message);
                titleElement.arrowDirection = TitleElement.ArrowDirection.down;
                titleElement.actionTextColor = ContextCompat.getColor(getContext(), R.color.item_title_default);
                temp.add(titleElement);

                if (!isActivityDestroyed()) {
                    // While the "msg_filter" flag is unset, the filter menu opens by itself 100 ms
                    // after the list is shown; once shown, the flag is set.
                    boolean hasShowed = StorageProvider.get("app_config").getBoolean("msg_filter");
                    if (!hasShowed) {
                        postDelayed2(new Runnable() {
                            @Override
                            public void run() {
                                showFilterMenu();
                                StorageProvider.get("app_config").putBoolean("msg_filter", true);
                            }
                        }, 100L);
                    }
                }
            }
            // Messages follow the two header rows, in the order the presenter gave them.
            if (messages != null && !messages.isEmpty()) {
                temp.addAll(messages);
            }
            // The whole new row list replaces the old one with a full refresh once the fragment is
            // resumed.
            runWhenState(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(temp);
                    adapter.notifyDataSetChanged();
                }
            }, Lifecycle.State.RESUMED);
        }
    }

    final void showFilterMenu() {
        // The dialog is built with the current filter passed in.
        BottomSlidingNewDialog d = new SlidingMenuFactory(getActivity()).createMessageFilterDialog(messageType);
        d.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item, View view, int position) {
                // The chosen item is matched by its displayed text against the localized menu
                // strings; text matching none of them leaves temp at all.
                MessageType temp = MessageType.all;
                if (getString(R.string.menu_all_message).equals(item.text)) {
                    temp = MessageType.all;
                } else if (getString(R.string.menu_comment_message).equals(item.text)) {
                    temp = MessageType.comment;
                } else if (getString(R.string.menu_share_message).equals(item.text)) {
                    temp = MessageType.share_link;
                } else if (getString(R.string.menu_review_message).equals(item.text)) {
                    temp = MessageType.review;
                } else if (getString(R.string.menu_follow_message).equals(item.text)) {
                    temp = MessageType.follow;
                } else if (getString(R.string.menu_collab_message).equals(item.text)) {
                    temp = MessageType.collab;
                } else if (getString(R.string.menu_collection_message).equals(item.text)) {
                    temp = MessageType.process_collection;
                } else if (getString(R.string.behavior_review_message).equals(item.text)) {
                    //行为审计
                    temp = MessageType.behavior_review;
                }
                // Picking the filter already active does not reload; the analytics event below is
                // still tracked for every pick.
                if (!temp.equals(messageType)) {
                    messageType = temp;
                    showLoading();
                    presenter.loadMessages(messageType, true, true);
                }
                AnalysisManager.trackEvent(getContext(), EventType.Click_MessageList_Filter);
            }
        });
        d.show(activity, "message_filter");
    }

    @Override
    public void onMessageAdded(final IMessageBean messageBean) {
        runWhenState(new Runnable() {
            @Override
            public void run() {
                // This callback removes the matching row: getItems gives the adapter's own list,
                // which is edited in place before the adapter is notified.
                List<Serializable> messages = adapter.getItems();
                int index = messages.indexOf(messageBean);
                if (index >= 0) {
                    messages.remove(index);
                    boolean shouldRemoveTitle = true;
                    // Under the all filter the header rows stay only while some message remains.
                    // Example: [search, title, A] minus A leaves no Message, so the whole list is
                    // cleared with setItems(null); [search, title, A, B] minus A keeps the headers
                    // and only row 2 is reported removed. Under other filters the row is always
                    // removed alone.
                    if (MessageType.all.equals(messageType)) {
                        shouldRemoveTitle = false;
                        for (Serializable t : messages) {
                            if (t instanceof Message) {
                                shouldRemoveTitle = true;
                                break;
                            }
                        }
                    }
                    if (shouldRemoveTitle) {
                        adapter.notifyItemRemoved(index);
                    } else {
                        adapter.setItems((List<Serializable>) null);
                    }
                }
            }
        }, Lifecycle.State.RESUMED);
    }

    @Override
    public void onMessageUpdated(final IMessageBean messageBean) {
        // Non-Message beans are ignored; a Message found in the list is replaced at once, while
        // the change notification waits for the resumed state.
        if (messageBean instanceof Message) {
            List<Serializable> messages = adapter.getItems();
            final int index = messages.indexOf(messageBean);
            if (index >= 0) {
                messages.set(index, (Serializable) messageBean);
                runWhenState(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(index);
                    }
                }, Lifecycle.State.RESUMED);
            }
        }
    }

    /**
     * Delivered on the main thread; only add events reload, and unlike refreshData no loading
     * indicator is shown first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventBusNotify(MessageEvent event) {
        if (event != null && MessageEvent.Type.add.equals(event.getType())) {
            presenter.loadMessages(messageType, true, false);
        }
    }

    @Override
    protected void onErrorHandled() {
        super.onErrorHandled();
        // refreshLayout is null before createContentView runs, hence the check; hideLoading
        // finishes the refresh again once resumed.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        hideLoading();
    }

    protected View createEmptyView() {
        return super.createBlankView(R.drawable.vector_blank_no_message, getString(R.string.empty_message));
    }

    @Override
    protected void refreshData() {
        // Pull-to-refresh reload; it passes false as the second argument where onLoadData and
        // filter changes pass true.
        showLoading();
        presenter.loadMessages(messageType, false, true);
    }

    @Override
    public boolean isPageAlive() {
        // Always reports the page as alive.
        return true;
    }
}
