package com.cybezo.process.approval;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.user.Contact;

/**
 * A person in the list of UserListActivity was tapped: his detail page opens.
 */
class OnCreateItemClickListener implements ItemClickListener<Contact> {
    private final UserListActivity activity;

    OnCreateItemClickListener(UserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, Contact contact, int position) {
        CybezoRedirector.openContactDetailForUser(activity, contact);
    }
}
