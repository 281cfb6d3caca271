package com.cybezo.model.sort;

import android.text.TextUtils;

import com.cybezo.model.user.Contact;

/**
 * Sorts contacts by name, using the pinyin of the full name when the server gave one, so Chinese
 * names sort by pronunciation.
 */
public class ContactSort extends Sort<Contact> {
    public ContactSort(Type type, Order order) {
        super(type, order);
    }

    @Override
    protected String getName(Contact contact) {
        if (contact == null)
            return "";
        if (!TextUtils.isEmpty(contact.getFull_name_pinyin()))
            return contact.getFull_name_pinyin();
        return contact.getName() == null ? "" : contact.getName();
    }
}
