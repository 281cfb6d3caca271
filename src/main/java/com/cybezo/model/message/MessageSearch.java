/*
 * Defines the shapes of message search results and selects among them during JSON parsing. Every
 * result extends BaseMessage, which holds the type, unread count and modification time and
 * implements IMessageBean. Each subclass adds that hit's own fields, often lists of flattened
 * search documents, plus a most_recent_message typed with one of Message's bundle classes.
 * MessageSearchJsonDeserializer reads the "type" key and hands the same JSON back to the context
 * as the matching subclass, so each subclass is filled by whatever handling the context has for
 * it.
 */
package com.cybezo.model.message;

import com.cybezo.model.user.User;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class MessageSearch {
    /**
     * Holds the fields every result shares. Subclasses supply getMessageId because the field that
     * identifies the message differs per type.
     */
    public static abstract class BaseMessage implements IMessageBean {
        public String type;
        public boolean important;
        public int unread_count;
        /**
         * Private and without a setter, so only reflective deserialization fills it. CollabMessage
         * overrides the getter and reports updated instead.
         */
        private long modified_at;

        @Override
        public int getUnReadCount() {
            return unread_count;
        }

        @Override
        public void setUnReadCount(int count) {
            this.unread_count = count;
        }

        /**
         * Throws for a null or unknown type string, as Enum.valueOf does.
         */
        @Override
        public MessageType getMessageType() {
            return MessageType.valueOf(type);
        }

        public long getModified_at() {
            return modified_at;
        }
    }

    /**
     * Chosen for type comment, and its numeric id serves as the message id.
     */
    public static class CommentMessage extends BaseMessage {
        public long id;
        public String typed_item_id;
        public String item_name;

        /**
         * Comment hits within this message. Each entry carries its own id and
         * message_comment_index.
         */
        public List<CommentMessageReply> message_comments;
        public Message.CommentBundle most_recent_message;

        @Override
        public long getMessageId() {
            return id;
        }

        public static class CommentMessageReply {
            public String id;
            public String doc_type;
            public long message_id;
            public long msg_user_id;
            public String message_comment_user_public_name; //    评论人
            public long message_comment_id;
            public boolean include_current_user;
            public long message_comment_index;
            public String message_comment_item_name;  //    评论文件名称
            public String message_comment_content;   //    评论内容
            public String message_comment_typed_item_id;
            public String updated;
            public long message_comment_voice_length;  // 语音时长
            public boolean message_comment_is_voice; // 是否是语音
            public String user_full_name;
        }
    }

    /**
     * Chosen for type share_link. Its id is a String, so getMessageId returns message_id instead.
     */
    public static class ShareMessage extends BaseMessage {

        public String id;
        public String doc_type;
        public String message_share_link_sender_name;
        public String message_share_link_item_name;
        public String message_share_link_description;
        public String message_share_link_typed_item_id;
        public long message_id;
        public long message_share_link_index;
        public long msg_user_id;
        public long message_share_link_id;

        public Message.ShareItemBundle most_recent_message;

        @Override
        public long getMessageId() {
            return message_id;
        }

    }

    /**
     * Chosen for type collab. Like ShareMessage, it reports message_id as the message id because
     * its id is a String.
     */
    public static class CollabMessage extends BaseMessage {
        public String id;
        public String doc_type;
        public long updated;
        public String message_collab_sender_name; // 邀请人
        public String message_collab_item_name; // 协作项目名
        public String message_collab_invitation_message; // 邀请消息
        public String message_collab_group_name;
        public long message_id, message_collab_id, msg_user_id;
        public int message_collab_index;

        public Message.CollabItemBundle most_recent_message;

        @Override
        public long getMessageId() {
            return message_id;
        }

        /**
         * Returns the int message_collab_index widened to long.
         */
        public long getChildMessageId() {
            return message_collab_index;
        }

        /**
         * Returns updated rather than BaseMessage's modified_at, so modified_at is not consulted
         * for collab results.
         */
        @Override
        public long getModified_at() {
            return updated;
        }
    }

    /**
     * Chosen for both the process_collection and process_collection_notice types;
     * message_process_collection carries the hit's process fields.
     */
    public static class CollectionMessage extends BaseMessage {
        public long id;
        public CollectionHint message_process_collection;

        public Message.CollectionBundle most_recent_message;

        @Override
        public long getMessageId() {
            return id;
        }

        public static class CollectionHint {
            public String message_process_name_ik;
            public String message_process_description_ik;
            public String message_process_serial_number_s;
            public String message_process_user_name_ik;
        }
    }

    /**
     * MessageSearchJsonDeserializer maps type review to ReviewProcessMessage, not to this class.
     */
    public static class ReviewMessage extends BaseMessage {

        public long id;
        public long review_id;
        public String name;
        public User inviter;
        /**
         * Boxed, so a missing or null due time stays null instead of becoming 0.
         */
        public Long due_time;
        public String description;
        public long created_at;
        public boolean need_sign;
        public Message.ReviewBundle most_recent_message;
        /**
         * Each list holds flattened search documents for one aspect of the review. Every entry
         * carries message_id and review_id, which tie it back to this message.
         */
        public List<ReviewMessageInfo> message_review_info;
        public List<ReviewMessageComment> message_review_comment;
        public List<ReviewMessageUser> message_review_user;
        public List<ReviewMessageItem> message_review_item;
        public boolean is_complete;

        @Override
        public long getMessageId() {
            return id;
        }

        public static class ReviewMessageInfo {
            public String id;
            public String doc_type;
            public String updated;
            public long message_id;
            public int message_review_info_index;
            public long msg_user_id;
            public long review_id;
            public long review_info_due_time;
            public String review_info_name;
            public String review_info_description;
        }

        public static class ReviewMessageComment {
            public String id;
            public String doc_type;
            public String updated;
            public long message_id;
            public long msg_user_id;
            public long review_id;
            public String review_comment_index;
            public String review_comment_user_name;
            public String review_comment_content;
            public String review_comment_user_id;
            public String review_comment_with_mentioned_users;
            public boolean include_current_user;
        }

        public static class ReviewMessageUser {
            public String id;
            public String doc_type;
            public String updated;
            public long review_user_id;
            public long message_id;
            public long msg_user_id;
            public long review_id;
            public int review_user_index;
            public String review_user_name;
            public int review_user_sender;
        }

        public static class ReviewMessageItem {
            public String id;
            public String doc_type;
            public long review_item_id;
            public long message_id;
            public long msg_user_id;
            public long review_id;
            public int message_review_item_index;
            public String review_item_name;
            public String review_item_type;
            public String updated;
        }

    }

    /**
     * Chosen for type review; message_review carries the hit's review fields.
     */
    public static class ReviewProcessMessage extends BaseMessage {

        public long id;
        public long review_id;
        public Message.ReviewProcessBundle most_recent_message;
        public Hint message_review;

        @Override
        public long getMessageId() {
            return id;
        }

        public static class Hint {
            public String review_info_name;
            public String review_info_serial_number_s;
            public String review_info_description;
            public String review_info_user_name_ik;

            @Deprecated
            public List<String> review_item_names;
        }
    }


    /**
     * Chosen for type behavior_review; message_behavior_review carries the hit's review fields.
     */
    public static class BehaviorReviewMessage extends BaseMessage {

        public long id;
        public long review_id;
        public Message.BehaviorReviewBundle most_recent_message;
        public Hint message_behavior_review;

        @Override
        public long getMessageId() {
            return id;
        }

        public static class Hint {
            public String review_info_name;
            public String review_info_serial_number_s;
            public String review_info_user_name_ik;
        }
    }


    /**
     * Dispatches on the "type" key alone. A missing key, or a type without a branch such as
     * follow, returns null, so callers must expect null results. Each branch passes the same
     * element back to context.deserialize with a concrete class. This only works while that
     * subclass is not itself bound to this deserializer; otherwise the call would re-enter here
     * without end.
     */
    public static class MessageSearchJsonDeserializer implements JsonDeserializer<BaseMessage> {
        @Override
        public BaseMessage deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

            JsonObject messageObject = element.getAsJsonObject();
            if (messageObject.has("type")) {
                String messageType = messageObject.get("type").getAsString();
                // Type review maps to ReviewProcessMessage here, matching the ReviewProcessBundle
                // that Message's deserializer builds for the same type.
                if (MessageType.review.name().equals(messageType)) {
                    return context.deserialize(element, ReviewProcessMessage.class);
                } else if (MessageType.share_link.name().equals(messageType)) {
                    return context.deserialize(element, ShareMessage.class);
                } else if (MessageType.comment.name().equals(messageType)) {
                    return context.deserialize(element, CommentMessage.class);
                } else if (MessageType.collab.name().equals(messageType)) {
                    return context.deserialize(element, CollabMessage.class);
                } else if (MessageType.process_collection.name().equals(messageType)
                        || MessageType.process_collection_notice.name().equals(messageType)) {
                    return context.deserialize(element, CollectionMessage.class);
                } else if (MessageType.behavior_review.name().equals(messageType)) {
                    return context.deserialize(element, BehaviorReviewMessage.class);
                }
            }
            return null;
        }
    }
}
