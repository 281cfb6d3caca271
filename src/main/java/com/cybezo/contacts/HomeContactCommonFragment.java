/*
 * Supplies the common contact list: every contact, read from ContactService offline and from the
 * users API online, with the current user excluded. contactCount keeps the total from the last
 * cache read or server response and drops by one for each contact removed from the page. No title
 * or footer rows are added.
 */
package com.cybezo.contacts;

import com.cybezo.api.UserApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.ContactService;
import com.cybezo.model.user.Contact;
import com.cybezo.net.scene.NetEngine;

import java.util.ArrayList;

public class HomeContactCommonFragment extends HomeContactBaseFragment {

    private int contactCount = 0;

    @Override
    protected ArrayList<Contact> loadCachedContacts() {
        // contactCount is taken before the current user is excluded, so it counts the full cached
        // list.
        ArrayList<Contact> contacts = ContactService.getInstance(getActivity()).getContacts();
        if (null != contacts && contacts.size() > 0) {
            contactCount = contacts.size();
            return excludeCurrentUser(contacts);
        }
        // An empty cache returns null, so the cache loader shows nothing.
        contactCount = 0;
        return null;
    }

    @Override
    protected ArrayList<Contact> fetchContacts() {
        DataTypes.ContactsItemBundle users = null;
        try {
            users = NetEngine.request(UserApi.getUsers(false)).fetchSync();
        } catch (Exception e) {
            handleException(e);
        }
        if (users != null) {
            contactCount = users.contacts_count;
            if (users.contacts != null) {
                // The local contact store is replaced only when the server sent a list, so a
                // response without contacts keeps the old cache.
                ContactService.getInstance(activity).replace(users.contacts);
            }
            return excludeCurrentUser(users.contacts);
        }
        return null;
    }

    @Override
    protected void removeContact(Contact contact) {
        contactCount--;
        super.removeContact(contact);
    }

    @Override
    protected String getFooterText() {
        return null;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

}
