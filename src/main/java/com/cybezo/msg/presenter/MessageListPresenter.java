package com.cybezo.msg.presenter;

import android.support.annotation.NonNull;

import com.cybezo.api.MessageApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.MessageService;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.msg.manager.MessageUnReadManager;
import com.cybezo.msg.view.IMessageListView;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Logic of the message list: loads the messages of a type (the stored ones first when asked,
 * then the server's first page of 100, which also replaces the stored ones), marks messages read
 * and deletes them. Unread counts follow: MessageUnReadManager drops by what a message had unread.
 */
public class MessageListPresenter extends BaseEventPresenter {
    private final IMessageListView view;

    public MessageListPresenter(@NonNull BasePageInterface page, IMessageListView view) {
        super(page);
        this.view = view;
    }

    /**
     * @param withCache    show the stored messages of the type before the server answers
     * @param reportErrors let the page handle a failed load; a reload that was not asked for by
     *                     the user passes false and fails quietly
     */
    public void loadMessages(final MessageType type, boolean withCache, final boolean reportErrors) {
        if (withCache) {
            TaskBuilder.getInstance().execute(new BaseProcessable<List<Message>>() {
                @Override
                protected List<Message> process(ProcessParam param) {
                    return MessageService.getInstance().getMessages(type);
                }

                @Override
                protected void onResult(ProcessParam param, List<Message> result) {
                    if (result != null && !result.isEmpty()) {
                        view.showMessages(type, false, result);
                    }
                }
            });
        }
        NetEngine.request(MessageApi.getMessageList(type, 1)).enqueue(new NetCallBack<DataTypes.MessageBundle>() {
            @Override
            public void onSuccess(final DataTypes.MessageBundle response) {
                view.hideLoading();
                if (response == null || !response.success) {
                    return;
                }
                final List<Message> messages = response.messages;
                if (MessageType.all.equals(type) && messages != null) {
                    int unread = 0;
                    for (Message message : messages) {
                        // follow messages do not count towards the badge
                        if (!message.isType(MessageType.follow)) {
                            unread += message.getUnread_count();
                        }
                    }
                    MessageUnReadManager.getInstance().setUnreadCount(unread);
                }
                view.showMessages(type, true, messages);
                TaskBuilder.getInstance().execute(new BaseProcessable<Object>() {
                    @Override
                    protected Object process(ProcessParam param) {
                        MessageService.getInstance().updateMessage(messages, type);
                        return null;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                view.hideLoading();
                if (reportErrors) {
                    handleError(e);
                }
            }
        });
    }

    public void markRead(final Message message) {
        NetEngine.request(MessageApi.markMessagesRead(message.getId())).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                if (response == null || !response.success) {
                    return;
                }
                if (!message.isType(MessageType.follow)) {
                    MessageUnReadManager.getInstance().decreaseUnreadCount(message.getUnread_count());
                }
                message.setUnread_count(0);
                MessageService.getInstance().updateMessage(message);
                view.onMessageUpdated(message);
            }

            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
    }

    public void deleteMessage(final Message message) {
        NetEngine.request(MessageApi.deleteMessages(message.getId())).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                if (response == null || !response.success) {
                    return;
                }
                if (!message.isType(MessageType.follow)) {
                    MessageUnReadManager.getInstance().decreaseUnreadCount(message.getUnread_count());
                }
                MessageService.getInstance().deleteMessageById(message.getId());
                // the list drops a message it is told about and already holds
                view.onMessageAdded(message);
            }

            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
    }

    /**
     * The filter title of a type, as the filter menu names it.
     */
    public String getTypeTitle(MessageType type) {
        switch (type) {
            case comment:
                return getStringRes(R.string.menu_comment_message);
            case share_link:
                return getStringRes(R.string.menu_share_message);
            case review:
                return getStringRes(R.string.menu_review_message);
            case follow:
                return getStringRes(R.string.menu_follow_message);
            case collab:
                return getStringRes(R.string.menu_collab_message);
            case process_collection:
            case process_collection_notice:
                return getStringRes(R.string.menu_collection_message);
            case behavior_review:
                return getStringRes(R.string.behavior_review_message);
            default:
                return getStringRes(R.string.menu_all_message);
        }
    }
}
