package com.cybezo.msg.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.searchItem.SimpleSearchResult;
import com.cybezo.msg.delegate.BehaviorReviewMessageDelegate;
import com.cybezo.msg.delegate.CollabMessageDelegate;
import com.cybezo.msg.delegate.CollectionMessageDelegate;
import com.cybezo.msg.delegate.CommentMessageDelegate;
import com.cybezo.msg.delegate.ReviewProcessMessageDelegate;
import com.cybezo.msg.delegate.ShareMessageDelegate;
import com.cybezo.service.msg.MsgService;
import com.cybezo.service.search.BaseSearchableAdapter;
import com.cybezo.service.search.ISearchPageInterface;
import com.cybezo.service.search.SearchRequestManager;
import com.cybezo.service.search.common.BaseSearchCore;
import com.cybezo.service.search.common.SearchBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the message search: the messages of the type in the "messageType" argument (a
 * MessageType name; all types for "all") that match the keywords (message/search, best first).
 * The results show as the message list shows its messages, and a tap opens the message's page.
 */
public class MessageSearchFragment extends SearchBaseFragment implements ISearchPageInterface {
    private MessageType messageType = MessageType.all;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getString("messageType") != null) {
            messageType = MessageType.valueOf(args.getString("messageType"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult fetchResult(String keywords, int page) throws Exception {
                DataTypes.MessageSearchResponse response = SearchRequestManager.searchMessages(keywords, messageType.name(), page);
                List<Message> messages = new ArrayList<>();
                if (response != null && response.messages != null) {
                    for (MessageSearch.BaseMessage found : response.messages) {
                        Message message = toMessage(found);
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                }
                SimpleSearchResult<Message> result = new SimpleSearchResult<>(keywords, messages);
                result.setPageNumber(response != null && response.page_number > 0 ? response.page_number : Math.max(page, 1));
                result.setPageCount(response != null ? Math.max(response.page_count, result.pageNumber()) : result.pageNumber());
                return result;
            }

            @Override
            protected void onLoadingChanged(boolean isLoadingMore, boolean isRefreshed) {
                if (!isLoadingMore && !isRefreshed) {
                    setPageLoading(true);
                }
            }

            @Override
            protected void onPageUpdated(String keywords, int totalCount, int currentPage) {
                setPageLoading(false);
                setEmptyState(getAdapter() != null && getAdapter().getItemCount() == 0 && !keywords.isEmpty());
            }
        };
    }

    @Override
    protected void setupAdapter(@NonNull BaseSearchableAdapter adapter) {
        Context context = getContext();
        ItemClickListener<Message> openMessage = new ItemClickListener<Message>() {
            @Override
            public void onItemClick(View view, Message message, int position) {
                MsgService service = (MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation();
                if (service != null && getActivity() != null) {
                    service.gotoMsgDetailPage(getActivity(), message, false);
                }
            }
        };
        List<ListAdapterDelegate<Message>> delegates = new ArrayList<>();
        delegates.add(new CommentMessageDelegate(context));
        delegates.add(new ShareMessageDelegate(context));
        delegates.add(new CollabMessageDelegate(context));
        delegates.add(new CollectionMessageDelegate(context));
        delegates.add(new ReviewProcessMessageDelegate(context));
        delegates.add(new BehaviorReviewMessageDelegate(context));
        for (ListAdapterDelegate<Message> delegate : delegates) {
            delegate.setOnItemClickListener(openMessage);
            adapter.addDelegate(delegate);
        }
    }

    @Override
    public void search(String keywords) {
        getSearchCore().searchFirstPage(keywords);
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return MessageSearchFragment.class.getSimpleName();
    }

    /**
     * The found message as the message list holds it: its id, type, unread count, time and most
     * recent child message. null for a kind of result the list cannot show.
     */
    static Message toMessage(MessageSearch.BaseMessage found) {
        Message.MessageBundle bundle;
        if (found instanceof MessageSearch.CommentMessage) {
            bundle = ((MessageSearch.CommentMessage) found).most_recent_message;
        } else if (found instanceof MessageSearch.ShareMessage) {
            bundle = ((MessageSearch.ShareMessage) found).most_recent_message;
        } else if (found instanceof MessageSearch.CollabMessage) {
            bundle = ((MessageSearch.CollabMessage) found).most_recent_message;
        } else if (found instanceof MessageSearch.CollectionMessage) {
            bundle = ((MessageSearch.CollectionMessage) found).most_recent_message;
        } else if (found instanceof MessageSearch.ReviewProcessMessage) {
            bundle = ((MessageSearch.ReviewProcessMessage) found).most_recent_message;
        } else if (found instanceof MessageSearch.BehaviorReviewMessage) {
            bundle = ((MessageSearch.BehaviorReviewMessage) found).most_recent_message;
        } else {
            return null;
        }
        Message message = new Message();
        message.setId(found.getMessageId());
        message.setType(found.type);
        message.setUnread_count(found.unread_count);
        message.setModified_at(found.getModified_at());
        message.setMost_recent_message(bundle);
        return message;
    }
}
