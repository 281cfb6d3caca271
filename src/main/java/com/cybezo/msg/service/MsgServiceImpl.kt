/*
 * Implements the message service registered with ARouter. It marks messages read on the server,
 * opens the screen that matches a message's type, and forwards unread-count changes to
 * MessageUnReadManager. init must run before markAsRead or gotoMsgDetailPage, because both use
 * appContext. After a successful read request, the message's notification is cancelled and its
 * stored unread count is subtracted from the global count. That stored count is then zeroed and
 * the listener gets the updated message. gotoMsgDetailPage returns whether it recognised the
 * message type.
 */
package com.cybezo.msg.service

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cybezo.api.MessageApi
import com.cybezo.base.analysis.AnalysisManager
import com.cybezo.base.analysis.EventType
import com.cybezo.ext.router.ServiceListener
import com.cybezo.model.DataTypes
import com.cybezo.model.coredata.MessageService
import com.cybezo.model.message.Message
import com.cybezo.model.message.MessageType
import com.cybezo.msg.manager.MessageUnReadManager
import com.cybezo.net.scene.NetCallBack
import com.cybezo.net.scene.NetEngine
import com.cybezo.service.comment.ICommentService
import com.cybezo.service.msg.MsgService
import com.cybezo.service.push.NotificationSender

@Route(path = "/msg/service/MsgServiceImpl")
class MsgServiceImpl : MsgService {
    /**
     * Set only by init, so reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    override fun init(context: Context?) {
        // A null context fails here with a NullPointerException.
        appContext = context!!
    }

    override fun markAsRead(messageId: Long, listener: ServiceListener<Message>?) {
        // The listener hears nothing when the response is null or unsuccessful, or when the
        // message is not stored locally; only request errors reach onError.
        NetEngine.request(MessageApi.markMessagesRead(messageId))
                .enqueue(object : NetCallBack<DataTypes.SimpleResponse> {
                    override fun onSuccess(response: DataTypes.SimpleResponse?) {
                        if (response != null && response.success) {
                            NotificationSender.cancelNotificationsByTag(appContext, NotificationSender.getNotificationTag(appContext, messageId))
                            val message = MessageService.getInstance().queryById(messageId)
                            if (message != null) {
                                // Follow messages leave the global unread count alone. For
                                // example, a comment message with unReadCount 3 lowers the count
                                // by 3, while a follow message lowers it by 0.
                                if (message.messageType != MessageType.follow) {
                                    dismissMessage(message.unReadCount)
                                }
                                // Zeroed only after the decrement, so that the old count is the
                                // amount subtracted; the stored copy is then updated to match.
                                message.unReadCount = 0
                                MessageService.getInstance().updateMessage(message)
                                listener?.onSuccess(message)
                            }
                        }
                    }

                    override fun onError(e: Exception) {
                        listener?.onError(e)
                    }
                })
    }

    /**
     * Returns false for a null message, an empty type or an unlisted type, and true otherwise.
     * This includes a review whose most_recent_message matches neither bundle class, where nothing
     * opens.
     */
    override fun gotoMsgDetailPage(from: Activity, message: Message?, openInfoPage: Boolean): Boolean {
        if (message == null) return false
        val type = message.type

        if (TextUtils.isEmpty(type)) return false
        // Comment messages go to the comment service obtained through ARouter instead of a direct
        // activity route.
        if (MessageType.comment.name == type) {
            (ARouter.getInstance().build("/comment/service/CommentService").navigation() as ICommentService).gotoCommentForMessage(from, message)
        } else if (MessageType.collab.name == type) {
            // openInfoPage chooses between the collab info screen and the collab message list.
            if (openInfoPage) {
                ARouter.getInstance().build("/msg/activity/CollabInfoActivity")
                        .withSerializable("message", message)
                        .navigation(from)
            } else {
                AnalysisManager.trackEvent(appContext, EventType.GotoPage_CollabComponment)
                ARouter.getInstance().build("/msg/activity/CollabMessageListActivity")
                        .withSerializable("message", message)
                        .navigation(from)
            }
        } else if (MessageType.share_link.name == type) {
            AnalysisManager.trackEvent(appContext, EventType.GotoPage_ShareMessage)
            ARouter.getInstance().build("/share/activity/ReceiverShareInfoActivity")
                    .withSerializable("message", message)
                    .navigation(from)
            // Called with no listener, so the outcome is not reported, and navigation does not
            // wait for the request.
            markAsRead(message.id)
        } else if (MessageType.review.name == type) {
            // The route depends on the bundle class; only the process bundle supplies review_id
            // and also marks the message read.
            if (message.most_recent_message is Message.ReviewBundle) {
                AnalysisManager.trackEvent(appContext, EventType.GotoPage_ReviewMessage)
                ARouter.getInstance().build("/review/activity/ReviewCommentListActivity")
                        .withSerializable("message", message)
                        .navigation(from)
            } else if (message.most_recent_message is Message.ReviewProcessBundle) {
                AnalysisManager.trackEvent(appContext, EventType.GotoPage_ReviewMessage)
                ARouter.getInstance().build("/review/activity/ReviewInfoActivity")
                        .withSerializable("message", message)
                        .withLong("review_id", (message.most_recent_message as Message.ReviewProcessBundle).review_id)
                        .navigation(from)
                markAsRead(message.id)
            }

        } else if (MessageType.follow.name == type) {
            // Follow messages are tracked with the share-message event type.
            AnalysisManager.trackEvent(appContext, EventType.GotoPage_ShareMessage)
            ARouter.getInstance().build("/msg/activity/FollowMessageListActivity")
                    .withSerializable("message", message)
                    .navigation(from)
        } else if (MessageType.process_collection.name == type) {
            AnalysisManager.trackEvent(appContext, EventType.GotoPage_CollectionMessage)
            ARouter.getInstance().build("/collection/activity/ParticipantCollectionInfoActivity")
                    .withSerializable("message", message)
                    .navigation(from)

        } else if (MessageType.process_collection_notice.name == type) {
            AnalysisManager.trackEvent(appContext, EventType.GotoPage_CollectionMessage)
            ARouter.getInstance().build("/collection/activity/OriginatorCollectionInfoActivity")
                    .withSerializable("message", message)
                    .navigation(from)
        } else if (MessageType.behavior_review.name == type) {
            // The message is marked read before navigating, and the cast below expects
            // most_recent_message to be a BehaviorReviewBundle.
            markAsRead(message.id)
            ARouter.getInstance().build("/approval/activity/ApprovalInfoActivity")
                    .withSerializable("message", message)
                    .withLong("review_id", (message.most_recent_message as Message.BehaviorReviewBundle).review_id)
                    .navigation(from)
        } else return false
        return true
    }


    /**
     * The unread-count methods delegate to the MessageUnReadManager singleton. updateUnreadCount
     * replaces the count, while dismissMessage and showMessage move it by the given amount.
     */
    override fun updateUnreadCount(count: Int) {
        MessageUnReadManager.getInstance().setUnreadCount(count)
    }

    override fun getUnreadCount(): Int {
        return MessageUnReadManager.getInstance().unreadCount
    }

    override fun dismissMessage(count: Int) {
        MessageUnReadManager.getInstance().decreaseUnreadCount(count)
    }

    override fun showMessage(count: Int) {
        MessageUnReadManager.getInstance().increaseUnreadCount(count)
    }

    override fun clearUnreadCount() {
        MessageUnReadManager.getInstance().clearUnreadCount()
    }
}
