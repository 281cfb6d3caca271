/*
 * Callbacks the presenter uses to report bookmark changes, a loaded contact and the bookmark list.
 */
package com.cybezo.contacts.detail.user;

import com.cybezo.model.user.Contact;

import java.util.ArrayList;

public interface IContactDetailManagerView {
    void onMarkChanged(long id, boolean isMarked);
    void onContactLoaded(Contact contact);
    void onMarkedListLoaded(ArrayList<Contact> contacts);
}
