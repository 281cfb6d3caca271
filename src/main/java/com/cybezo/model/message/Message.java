/*
 * Models one message-list entry that is both a database entity keyed by id and a bean parsed from
 * JSON. ItemJsonDeserializer builds a Message field by field from a JSON object. It copies type
 * first, then uses it to choose which MessageBundle subclass to build for most_recent_message. The
 * nested bundle classes carry each type's payload, and most_recent_message and additional_info are
 * persisted through SerializableConverter into String columns. Readers such as isType, getTypeId,
 * getReviewID and getMessageType then interpret the stored type string and payload.
 */
package com.cybezo.model.message;

import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.PrimaryKey;
import com.zenverel.core.converter.SerializableConverter;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

@Entity
public class Message implements IMessageBean, Serializable {

    private static final long serialVersionUID = -5888402024909096357L;
    @PrimaryKey
    private long id;
    private long modified_at;
    /**
     * Holds a MessageType constant's name as text. isType, getMessageType and the deserializer's
     * bundle choice all compare against it, so a value outside the enum makes getMessageType
     * throw.
     */
    private String type;
    /**
     * getTypeId expects this to end in an underscore followed by a number. The deserializer leaves
     * it null when the JSON value is null or missing.
     */
    private String object_typed_id;
    private int unread_count;
    /**
     * Stored through SerializableConverter in a String column, so the bundle's concrete class and
     * its fields must stay serializable. Its runtime class depends on type, as chosen in
     * ItemJsonDeserializer.
     */
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    private MessageBundle most_recent_message;
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    private AdditionalInfo additional_info;
    private String message_content;
    private boolean include_current_user;

    @Override
    public String toString() {
        return id + ", '" + modified_at + "', '" + type + "', '" + object_typed_id + "','" + getMost_recent_message() + "','" + message_content;
    }

    /**
     * Only id is compared, which matches hashCode and the primary key. Any other object type, null
     * included, gives false, and two instances with the same id but different content are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Message && getId() == ((Message) o).getId();
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits of id into the lower ones. For id 4294967301 (upper half 1,
        // lower half 5) the result is 5 ^ 1 = 4.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Returns true when the stored type string equals the name of any given constant. A null
     * array, an empty array or a null type gives false. With type "comment",
     * isType(MessageType.collab, MessageType.comment) returns true on the second constant.
     */
    public boolean isType(MessageType... types) {
        if (types == null) return false;
        for (MessageType value : types) {
            if (value.name().equals(type)) return true;
        }
        return false;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModified_at(long modified_at) {
        this.modified_at = modified_at;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setObject_typed_id(String object_typed_id) {
        this.object_typed_id = object_typed_id;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public void setMost_recent_message(MessageBundle most_recent_message) {
        this.most_recent_message = most_recent_message;
    }

    public void setAdditional_info(AdditionalInfo additional_info) {
        this.additional_info = additional_info;
    }

    public void setMessage_content(String message_content) {
        this.message_content = message_content;
    }

    public void setInclude_current_user(boolean include_current_user) {
        this.include_current_user = include_current_user;
    }

    public long getId() {
        return id;
    }

    public long getModified_at() {
        return modified_at;
    }

    public String getType() {
        return type;
    }

    public String getObject_typed_id() {
        return object_typed_id;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public MessageBundle getMost_recent_message() {
        return most_recent_message;
    }

    public AdditionalInfo getAdditional_info() {
        return additional_info;
    }

    public String getMessage_content() {
        return message_content;
    }

    public boolean isInclude_current_user() {
        return include_current_user;
    }

    /**
     * Parses the text after the last underscore in object_typed_id as a long, so "file_123" gives
     * 123. With no underscore, lastIndexOf returns -1 and the whole string is parsed. A null id or
     * a non-numeric suffix throws, so callers need a well-formed object_typed_id.
     */
    public long getTypeId() {
        String value = object_typed_id;
        value = value.substring(value.lastIndexOf("_") + 1);
        return Long.parseLong(value);
    }

    public <T> T getMessageContent(Class<T> clazz) {
        return (T) getMost_recent_message();
    }

    /**
     * A review payload can be a ReviewProcessBundle, which the deserializer builds for type review
     * and behavior_review, or a ReviewBundle, so both are checked. The result is -1 when neither
     * carries an id, which includes a null most_recent_message.
     */
    public long getReviewID() {
        MessageBundle bundle = getMost_recent_message();
        if (bundle instanceof ReviewProcessBundle) {
            return ((ReviewProcessBundle) bundle).review_id;
        }
        ReviewBundle review = getMessageContent(ReviewBundle.class);
        if (review != null) {
            return review.review_id;
        }
        return -1;
    }

    /**
     * These overrides adapt the entity to IMessageBean, so it can be handled through the same
     * interface as the search result types.
     */
    @Override
    public long getMessageId() {
        return getId();
    }

    @Override
    public int getUnReadCount() {
        return getUnread_count();
    }

    @Override
    public void setUnReadCount(int count) {
        setUnread_count(count);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a type string with no matching constant and
     * NullPointerException when type is null.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.valueOf(getType());
    }

    /**
     * Builds the Message by hand so that most_recent_message gets the concrete bundle class for
     * its type. Keys absent from the JSON leave the field at its Java default of 0, false or null.
     */
    public static class ItemJsonDeserializer implements JsonDeserializer<Message> {

        @Override
        public Message deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Message bean = new Message();
            JsonObject jb = json.getAsJsonObject();
            if (jb.has("id")) {
                bean.setId(jb.get("id").getAsLong());
            }
            if (jb.has("modified_at")) {
                bean.setModified_at(jb.get("modified_at").getAsLong());
            }
            if (jb.has("type")) {
                bean.setType(jb.get("type").getAsString());
            }
            // This is the only field guarded against an explicit JSON null; it stays null instead
            // of reaching getAsString.
            if (jb.has("object_typed_id")) {
                JsonElement value = jb.get("object_typed_id");
                if (value != null && !value.isJsonNull()) {
                    bean.setObject_typed_id(value.getAsString());
                }
            }
            if (jb.has("unread_count")) {
                bean.setUnread_count(jb.get("unread_count").getAsInt());
            }
            if (jb.has("additional_info")) {
                // Nested objects go back through the context, so they use the adapters registered
                // on the calling Gson instance.
                bean.setAdditional_info(context.<AdditionalInfo>deserialize(jb.get("additional_info"), AdditionalInfo.class));
            }
            if (jb.has("message_content")) {
                bean.setMessage_content(jb.get("message_content").getAsString());
            }
            if (jb.has("include_current_user")) {
                bean.setInclude_current_user(jb.get("include_current_user").getAsBoolean());
            }
            // This block reads bean.getType(), so it must stay after the type key is copied. Moved
            // earlier, it would see a null type and set no bundle.
            if (jb.has("most_recent_message")) {
                JsonObject messageElement = jb.get("most_recent_message").getAsJsonObject();
                // A missing type, or one with no branch here, leaves most_recent_message null even
                // when the JSON has one. For type review the payload becomes a
                // ReviewProcessBundle, not a ReviewBundle.
                if (MessageType.collab.name().equals(bean.getType())) {
                    bean.setMost_recent_message(context.<CollabItemBundle>deserialize(messageElement, CollabItemBundle.class));
                } else if (MessageType.share_link.name().equals(bean.getType())) {
                    bean.setMost_recent_message(context.<ShareItemBundle>deserialize(messageElement, ShareItemBundle.class));
                } else if (MessageType.comment.name().equals(bean.getType())) {
                    bean.setMost_recent_message(context.<CommentBundle>deserialize(messageElement, CommentBundle.class));
                } else if (MessageType.review.name().equals(bean.getType())) {
                    bean.setMost_recent_message(context.<ReviewProcessBundle>deserialize(messageElement, ReviewProcessBundle.class));
                } else if (MessageType.follow.name().equals(bean.getType())) {
                    bean.setMost_recent_message(context.<FollowItemBundle>deserialize(messageElement, FollowItemBundle.class));
                } else if (MessageType.process_collection.name().equals(bean.getType())
                        || MessageType.process_collection_notice.name().equals(bean.getType())) {
                    bean.setMost_recent_message(context.<CollectionBundle>deserialize(messageElement, CollectionBundle.class));
                } else if (MessageType.behavior_review.name().equals(bean.getType())) {
                    bean.setMost_recent_message(context.<BehaviorReviewBundle>deserialize(messageElement, BehaviorReviewBundle.class));
                }
            }
            return bean;
        }
    }

    /**
     * Built for type behavior_review, and behavior_type holds one of the BEHAVIOR_TYPE_ codes.
     * Because it extends ReviewProcessBundle, getReviewID reads its review_id as well.
     */
    public static class BehaviorReviewBundle extends ReviewProcessBundle {
        private static final long serialVersionUID = 8163356400051908525L;

        public static final int BEHAVIOR_TYPE_MOVE = 1;
        public static final int BEHAVIOR_TYPE_COPY = 2;
        public static final int BEHAVIOR_TYPE_SHARE = 3;
        public static final int BEHAVIOR_TYPE_DOWNLOAD = 4;

        public int behavior_type;
    }

    public static class ReviewProcessBundle extends ProcessBundle {
        private static final long serialVersionUID = -8673901993622762092L;

        public String review_name;
        public String reviewer_full_name;
        public long review_id;
        public boolean is_voice;
        public String content;
    }

    public static class CollectionBundle extends ProcessBundle {
        private static final long serialVersionUID = 5435340684329928562L;

        public long message_id;
        public String actor_name;
        public long process_id;
        public String process_name;
        public String process_user_name;
    }

    /**
     * Shared base for the process-style bundles: ReviewProcessBundle and CollectionBundle inherit
     * its SOURCE_ codes and its id and source fields, and BehaviorReviewBundle inherits them
     * through ReviewProcessBundle. Being private, it cannot be named outside Message, but its
     * public fields are reachable through those subclasses.
     */
    private static abstract class ProcessBundle extends MessageBundle {
        public static final int SOURCE_INVITE = 1;
        public static final int SOURCE_REOPEN = 2;
        public static final int SOURCE_JOIN = 3;
        public static final int SOURCE_COMMENT = 5;
        public static final int SOURCE_PASS = 6;
        public static final int SOURCE_REFUSE = 7;
        public static final int SOURCE_CLOSE = 8;
        public static final int SOURCE_RETURN = 9;

        public long id;

        /**
         * One of the SOURCE_ constants.
         */
        public int source;
    }

    /**
     * Built for type follow; it carries the feed list and the followed item.
     */
    public static class FollowItemBundle extends MessageBundle {

        private static final long serialVersionUID = -563252611843543562L;

        public long id;
        public long message_id;
        public List<Feed> feeds;
        public BaseItem item;
        public boolean has_more_feeds;
        public boolean has_read;
        public long created;
        public long updated;
        public long deleted;
        public long last_feed_created;
    }

    /**
     * Built for type collab. Its object_typed_id belongs to the payload and is separate from
     * Message's own field.
     */
    public static class CollabItemBundle extends MessageBundle {
        private static final long serialVersionUID = 5716708417806534099L;

        public long id;
        public long collab_id;
        public long created;
        public long updated;
        public int has_read;
        public String collab_type;
        public String invitation_message;
        public String sender_name;
        public String object_typed_id;
        public String item_name;
        public int accepted;
        public boolean is_external_folder;
        public String item_typed_id;
        public String group_name;
    }

    public static class ShareItemBundle extends MessageBundle {

        private static final long serialVersionUID = -1360101402687965756L;
        /**
         * Each SOURCE_ value here is a distinct single bit, unlike ProcessBundle's sequential
         * codes.
         */
        public static final int SOURCE_INVITE = 0x0001;
        public static final int SOURCE_REOPEN = 0x0002;
        public static final int SOURCE_UPDATE = 0x0004;
        public static final int SOURCE_OPEN_SHARE_SUCCESS = 0x0008;
        public static final int SOURCE_OPEN_SHARE_FAILURE = 0x0010;


        public long id;
        public String item_name;
        public String item_type;
        public long share_link_id;
        public String sender_full_name;
        public String description;
        public String unique_name;
        public int source;
    }

    public static class CommentBundle extends MessageBundle {
        private static final long serialVersionUID = -18654956059762916L;

        public long id;
        public String content;
        public String user_full_name;
        public String item_name;
        public boolean is_voice;
    }

    /**
     * No deserializer branch produces this class, but getReviewID still reads review_id from it
     * when most_recent_message holds one.
     */
    public static class ReviewBundle extends MessageBundle {
        private static final long serialVersionUID = -2901299141437398836L;

        public String review_name;
        public long review_id;
        public String review_due_time;
        public String reviewer_full_name;
        public String content;
        public boolean is_voice;
        public boolean is_review_invitation;
    }

    /**
     * Empty common supertype for every payload kept in most_recent_message. Implementing
     * Serializable is what lets SerializableConverter persist that field.
     */
    public static class MessageBundle implements Serializable {
        private static final long serialVersionUID = 3603042292502196501L;
    }

    public static class SimpleProgress implements Serializable {

        private static final long serialVersionUID = 282939657719301559L;
        public long id;
    }

    public static class SimpleShareLink implements Serializable {

        private static final long serialVersionUID = 282939657719301557L;
        public String access;
    }

    /**
     * Read through the context from the additional_info key and persisted with
     * SerializableConverter. For that reason its nested SimpleShareLink and SimpleProgress are
     * Serializable too.
     */
    public static class AdditionalInfo implements Serializable {

        private static final long serialVersionUID = 282939657719301555L;

        public long review_owner_id;
        public SimpleShareLink share_link;
        public SimpleProgress process;
    }


}
