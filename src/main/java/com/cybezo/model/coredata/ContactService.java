/*
 * Serves the Contact table of the CoreData store through one shared instance that holds no data of
 * its own. Each method looks up the Contact DAO from CoreData.getInstance() on every call and
 * hands the work to it. The list queries copy results into a new ArrayList, so callers get an
 * empty list rather than null. getMarkedUser and removeMarkedTag read and clear the
 * "is_frequently_used_user" column, and getContact and deleteContacts wrap the lookup and delete
 * in try/catch.
 */
package com.cybezo.model.coredata;

import android.content.Context;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.model.user.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * User Contact Cache Service
 */
public class ContactService {
    /**
     * Created lazily on the first getInstance call and shared by every later caller.
     */
    private static ContactService instance;

    /**
     * The Context is not stored or used, so the instance does not depend on which Context created
     * it.
     */
    protected ContactService(Context context) {

    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance; the context only
     * matters on the first call.
     */
    public synchronized static ContactService getInstance(Context context) {
        if (instance == null) {
            instance = new ContactService(context);
        }

        return instance;
    }

    public Contact queryById(long userId) {
        CoreDao<Contact> dao = CoreData.getInstance().getDao(Contact.class);
        return dao.queryByKey(userId);
    }

    public ArrayList<Contact> queryAll() {
        ArrayList<Contact> list = new ArrayList<>();
        CoreDao<Contact> dao = CoreData.getInstance().getDao(Contact.class);
        List<Contact> tempList = dao.queryAll();
        // Guards against a null DAO result so the caller always receives a list, possibly empty.
        if (tempList != null) {
            list.addAll(tempList);
        }

        return list;
    }

    public boolean replace(Contact contact) {
        CoreDao<Contact> dao = CoreData.getInstance().getDao(Contact.class);
        return dao.replace(contact);
    }

    public boolean replace(ArrayList<Contact> contacts) {
        CoreDao<Contact> dao = CoreData.getInstance().getDao(Contact.class);
        return dao.replace(contacts);
    }

    public boolean removeMarkedTag() {
        CoreDao<Contact> dao = CoreData.getInstance().getDao(Contact.class);
        // One bulk update that flips every true flag to false; rows already false are not matched.
        return dao.update().set("is_frequently_used_user", false)
                .where("is_frequently_used_user").equalTo(true).execute();
    }

    public boolean deleteById(Long userId) {
        CoreDao<Contact> dao = CoreData.getInstance().getDao(Contact.class);
        return dao.deleteByKey(userId);
    }

    public boolean deleteByIds(Long[] userIds) {
        CoreDao<Contact> dao = CoreData.getInstance().getDao(Contact.class);
        return dao.deleteByKeys(userIds);
    }

    public ArrayList<Contact> getMarkedUser() {
        CoreDao<Contact> dao = CoreData.getInstance().getDao(Contact.class);
        // Selects only rows whose flag is true, so after removeMarkedTag this returns an empty
        // list.
        List<Contact> list = dao.query().where("is_frequently_used_user")
                .equalTo(true)
                .list();
        ArrayList<Contact> finalList = new ArrayList<>();
        if (list != null) {
            finalList.addAll(list);
        }
        return finalList;
    }

    /**
     * Any exception from the lookup is printed and turned into a null return, the same value as a
     * missing contact.
     */
    public Contact getContact(long userId) {
        try {
            return queryById(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<Contact> getContacts() {
        return queryAll();
    }

    /**
     * The DAO's boolean result is not passed on; true means only that deleteById threw no
     * exception.
     */
    public boolean deleteContacts(long userId) {

        try {
            deleteById(userId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
