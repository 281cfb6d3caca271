/*
 * Builds request descriptors for the message endpoints without sending anything. Each static
 * method fills a NetParams builder with the API base URL, a path constant, the HTTP method, query
 * or form parameters and the class the response is parsed into, then returns the built NetParams
 * for the caller to execute. The list and search calls share buildMessageTypes, which reads the
 * cached user info, so that cache must be filled before they run with no specific type. The
 * child-message calls come in pairs that hit one path, either with child ids plus a type or with
 * only the parent message id.
 */
package com.cybezo.api;

import android.support.annotation.NonNull;

import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

public class MessageApi extends NetApi {


    public static final String PATH_GET_LIST = "/message/get_list";
    public static final String PATH_DELETE = "/message/delete";
    public static final String PATH_MARK_READ = "/message/mark_read";
    public static final String PATH_CHILD_MESSAGES_LIST = "/message/child_messages_list";
    public static final String PATH_SEARCH = "/message/search";
    public static final String PATH_GET = "/message/get";
    public static final String PATH_CHILD_MESSAGES_MARK_READ = "/message/child_messages_mark_read";
    public static final String PATH_CHILD_MESSAGES_DELETE = "/message/child_messages_delete";
    public static final String PATH_COLLAB_ACCEPT = "/collab/accept";

    /**
     * Joins message type names with commas and no trailing comma, for requests that cover every
     * type. review leads the list only for a non-personal user with review enabled. A personal
     * user gets "behavior_review,share_link,comment,collab,follow,folder,process_collection", and
     * an eligible business user gets the same string prefixed with "review,". The result of
     * AppDataCache.getUserInfo() is dereferenced directly, so it must not be null.
     */
    private static String buildMessageTypes() {
        StringBuilder stringBuilder = new StringBuilder();
        UserInfo userInfo = AppDataCache.getUserInfo();
        if (!userInfo.isPersonal_user() && userInfo.isReviewEnable()) {
            stringBuilder.append(MessageType.review.name());
            stringBuilder.append(",");
        }
        stringBuilder.append(MessageType.behavior_review.name());
        stringBuilder.append(",");
        stringBuilder.append(MessageType.share_link.name());
        stringBuilder.append(",");
        stringBuilder.append(MessageType.comment.name());
        stringBuilder.append(",");
        stringBuilder.append(MessageType.collab.name());
        stringBuilder.append(",");
        stringBuilder.append(MessageType.follow.name());
        stringBuilder.append(",");
        stringBuilder.append(MessageType.folder.name());
        stringBuilder.append(",");
        stringBuilder.append(MessageType.process_collection.name());
        return stringBuilder.toString();
    }

    /**
     * Requests page number page of up to 100 messages through API version 2.
     */
    public static NetParams<DataTypes.MessageBundle> getMessageList(MessageType messageType, int page) {
        NetParams.Get.ParamsBuilder paramsBuilder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).apiVersion(2).path
                (PATH_GET_LIST).get().param("messages_per_page", 100).param("page_number", page);
        // A null type or MessageType.all expands to the full list from buildMessageTypes; any
        // other type sends only its own name.
        if (messageType != null && messageType != MessageType.all) {
            paramsBuilder.param("types", messageType.name());
        } else {
            paramsBuilder.param("types", buildMessageTypes());
        }
        return paramsBuilder.responseType(DataTypes.MessageBundle.class).build();
    }

    /**
     * Fetches one message by id together with the given child id, parsing the reply straight into
     * a Message.
     */
    public static NetParams<Message> getMessage(long messageId, long childId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_GET)
                .get()
                .param("id", messageId)
                .param("child_id", childId)
                .responseType(Message.class).build();
    }

    /**
     * Posts all the given ids under the single messages key; how the array is encoded is left to
     * the NetParams builder.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteMessages(@NonNull long... messageIds) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_DELETE)
                .post()
                .param("messages", messageIds)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> markMessagesRead(long... messageIds) {
        NetParams.Post.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_MARK_READ)
                .post();
        // A null array marks every message read. Calling with no arguments passes an empty array,
        // not null, so it sends an empty messages list instead; pass (long[]) null to mark all.
        if (messageIds == null) {
            builder.param("mark_all_read", true);
        } else {
            builder.param("messages", messageIds);
        }
        return builder.responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Pages the child messages of one parent, 50 per page. childMessageId is boxed so that null
     * can leave child_message_id out entirely.
     */
    public static NetParams<DataTypes.CollabMsgBundle> getChildMessages(long messageId, Long childMessageId, int page) {
        NetParams.Get.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_CHILD_MESSAGES_LIST)
                .get()
                .param("message_id", messageId)
                .param("messages_per_page", 50)
                .param("page_number", page);
        if (childMessageId != null) {
            builder.param("child_message_id", childMessageId);
        }
        return builder.responseType(DataTypes.CollabMsgBundle.class).build();
    }

    /**
     * Uses the same child list path as getChildMessages, but on API version 2, with a feed_actions
     * filter of every Feed.Action name and a follow-specific response class.
     */
    public static NetParams<DataTypes.FollowChildListResponse> getFollowChildMessages(long messageId, Long childMessageId, int page) {
        StringBuilder stringBuilder = new StringBuilder();
        // first suppresses the separator before the first name, so two actions A and B give "A,B";
        // an enum with no constants gives an empty string.
        boolean first = true;
        for (Feed.Action action : Feed.Action.values()) {
            if (!first) {
                stringBuilder.append(",");
            }
            first = false;
            stringBuilder.append(action.name());
        }
        NetParams.Get.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                apiVersion(2)
                .path(PATH_CHILD_MESSAGES_LIST)
                .get()
                .param("message_id", messageId)
                .param("messages_per_page", 50)
                .param("feed_actions", stringBuilder.toString())
                .param("page_number", page);
        if (childMessageId != null) {
            builder.param("child_message_id", childMessageId);
        }
        return builder.responseType(DataTypes.FollowChildListResponse.class).build();
    }

    /**
     * Searches messages by relevance score, highest first. type is a raw string: null or the name
     * of MessageType.all searches every type from buildMessageTypes, and anything else is sent
     * unchanged.
     */
    public static NetParams<DataTypes.MessageSearchResponse> searchMessages(String queryWords, String type, int page) {
        NetParams.Get.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                apiVersion(2)
                .path(PATH_SEARCH)
                .get()
                .param("query_words", queryWords)
                .param("sort_by", "score")
                .param("sort_direction", "desc")
                .param("page_number", page);
        if (type == null || MessageType.all.name().equals(type)) {
            builder.param("doc_search_types", buildMessageTypes());
        } else {
            builder.param("doc_search_types", type);
        }
        return builder.responseType(DataTypes.MessageSearchResponse.class).build();
    }

    /**
     * Marks chosen child messages read. messageType must not be null, because its toString() is
     * sent as type.
     */
    public static NetParams<DataTypes.SimpleResponse> markChildMessagesRead(MessageType messageType, long... childMessages) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl())
                .path(PATH_CHILD_MESSAGES_MARK_READ)
                .post()
                .param("child_message_ids", childMessages)
                .param("type", messageType.toString())
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Marks all children of one parent read by sending only message_id to the same path as
     * markChildMessagesRead.
     */
    public static NetParams<DataTypes.SimpleResponse> markMessageChildrenRead(long messageId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_CHILD_MESSAGES_MARK_READ)
                .post()
                .param("message_id", messageId)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Deletes chosen child messages, mirroring markChildMessagesRead: messageType must not be
     * null, and the ids go under child_message_ids.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteChildMessages(MessageType messageType, long... childMessages) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_CHILD_MESSAGES_DELETE)
                .post()
                .param("child_message_ids", childMessages)
                .param("type", messageType.toString())
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Deletes every child of one parent by sending only message_id to the child delete path.
     */
    public static NetParams<DataTypes.SimpleResponse> deleteMessageChildren(long messageId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_CHILD_MESSAGES_DELETE)
                .post()
                .param("message_id", messageId)
                .responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * The message id goes through a second path() call rather than a parameter, so this request
     * carries no parameters.
     */
    public static NetParams<DataTypes.SimpleResponse> acceptCollab(long messageId) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).
                path(PATH_COLLAB_ACCEPT)
                .path(messageId)
                .get()
                .responseType(DataTypes.SimpleResponse.class).build();
    }
}
