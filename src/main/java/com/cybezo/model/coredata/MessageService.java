/*
 * Wraps the CoreData data access object for Message in a single shared instance. It queries by id,
 * by type or for all rows, with lists ordered newest modified first, and it also handles replace
 * calls and deletes by ids, type or all. getMessages and updateMessage map a MessageType onto
 * these calls: all means every row, and the two process_collection types are always handled
 * together as one group. updateMessage deletes that group before it writes the new list, so older
 * rows of those types are dropped.
 */
package com.cybezo.model.coredata;

import com.zenverel.core.CoreData;
import com.zenverel.core.db.QuerySet;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.garvonix.aop.annotation.Safe;

import java.util.ArrayList;
import java.util.List;

/**
 * OperateMessage operation
 */
public class MessageService {


    private MessageService() {
    }

    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private final static MessageService instance=new MessageService();
    public synchronized static MessageService getInstance(){
        return instance;
    }

    public Message queryById(long id) {
        return CoreData.getInstance().getDao(Message.class).queryByKey(id);
    }


    public List<Message> queryByType(String... type) {
        // A null varargs array gives an empty list without querying.
        if (type == null) {
            return new ArrayList<>();
        }
        QuerySet<Message> querySet = CoreData.getInstance().getDao(Message.class).query();
        QuerySet<Message> list;
        // One type uses equalTo and several use isIn; the Object[] cast passes the strings as
        // separate values, not as one array value.
        if (type.length == 1) {
            list = querySet.where("type").equalTo(type[0]);
        } else list = querySet.where("type").isIn((Object[]) type);
        return list.orderByDesc("modified_at").list();
    }

    /**
     * get all the messages
     */
    @Safe
    public List<Message> queryAll() {
        return CoreData.getInstance().getDao(Message.class).query()
               .orderByDesc("modified_at")
               .list();
    }





    /**
     * replace the list of messages
     */
    @Safe
    public boolean replace(List<Message> message) {
        return CoreData.getInstance().getDao(Message.class).replace(message);
    }


    /**
     * replace one message object
     */
    @Safe
    public boolean replace(Message message) {
        return CoreData.getInstance().getDao(Message.class).replace(message);
    }

    /**
     * delete a set of messages
     */
    @Safe
    public boolean deleteByIds(Long... ids){
        return CoreData.getInstance().getDao(Message.class).deleteByKeys(ids);
    }

    /**
     * delete a set of messages by types
     */
    public boolean deleteByMessageType(String... type){
        // A null or empty type array returns false and deletes nothing.
        if(type==null||type.length<=0)
            return false;
        if (type.length == 1)return CoreData.getInstance().getDao(Message.class).delete().where("type").equalTo(type[0]).execute();
        else return CoreData.getInstance().getDao(Message.class).delete().where("type").isIn((Object[]) type).execute();

    }

    /**
     * delete all the messages
     */
    @Safe
    public boolean deleteAll() {
        return CoreData.getInstance().getDao(Message.class).deleteAll();
    }




    /**
     * Get query results for messages
     */
    public List<Message> getMessages(final MessageType messageType) {
        // A null type is treated like all.
        if (messageType == null || messageType.equals(MessageType.all)) {
            return queryAll();
        } else if (messageType.equals(MessageType.process_collection) || messageType.equals(MessageType.process_collection_notice)) {
            // For example, asking for process_collection_notice returns both types' messages
            // merged into one list, newest modified first.
            return queryByType(MessageType.process_collection.name(), MessageType.process_collection_notice.name());
        } else {
            return queryByType(messageType.name());
        }
    }

    /**
     * updated the obsolete messages in db
     */
    public void updateMessage(List<Message> messages, MessageType messageType) {
        try {
            // A null type fails at messageType.name(); the catch prints it and no replace runs.
            if (MessageType.all.equals(messageType)) {
                deleteAll();
            } else if (MessageType.process_collection.equals(messageType) || MessageType.process_collection_notice.equals(messageType)) {
                deleteByMessageType(MessageType.process_collection.name(), MessageType.process_collection_notice.name());
            } else {
                deleteByMessageType(messageType.name());
            }
            // Runs only after the delete, so the new list replaces the old group; the delete's
            // boolean is ignored.
            replace(messages);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * updated one message in db
     */
    public void updateMessage(final Message message) {
        try {
            // Failures are only printed; callers get no signal.
            replace(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * delete a message by id
     */
    public boolean deleteMessageById(long messageId) {
        try {
            // Returns true whenever no exception occurs, even if deleteByIds returns false.
            deleteByIds(messageId);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

}
