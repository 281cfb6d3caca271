package com.cybezo.contacts.addcontact.listener;

import com.cybezo.model.user.User;

/**
 * The remove button of a selected member's row was tapped.
 */
public interface OnDeleteButtonClickListener {
    void onDeleteClick(User user);
}
