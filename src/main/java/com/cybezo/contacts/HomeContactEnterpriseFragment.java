/*
 * Supplies the marked-user list: cached marked users from ContactService, refreshed from the
 * bookmark API. A successful fetch rewrites the marked state locally, and the page adds a title
 * and a footer tip.
 */
package com.cybezo.contacts;

import com.cybezo.R;
import com.cybezo.api.Bookmark_UserApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.ContactService;
import com.cybezo.model.user.Contact;
import com.cybezo.net.scene.NetEngine;

import java.util.ArrayList;

public class HomeContactEnterpriseFragment extends HomeContactBaseFragment {

    @Override
    protected ArrayList<Contact> loadCachedContacts() {
        ArrayList<Contact> markedUser = ContactService.getInstance(activity).getMarkedUser();
        ArrayList<Contact> contacts = excludeCurrentUser(markedUser);
        return contacts;
    }

    @Override
    protected ArrayList<Contact> fetchContacts() {
        DataTypes.UserMarkedListResponse response = null;
        try {
            response = NetEngine.request(Bookmark_UserApi.getUserBookmarkList()).fetchSync();
        } catch (Exception e) {
            handleException(e);
        }
        if (response != null && response.success) {
            ContactService service = ContactService.getInstance(activity);
            // The old marked tags are cleared before the new list is stored, so a user no longer
            // in the server list stops being returned by getMarkedUser.
            service.removeMarkedTag();
            service.replace(response.users);
            return excludeCurrentUser(response.users);
        }
        // A failed or unsuccessful response returns null and leaves the local marked state as it
        // was.
        return null;
    }

    @Override
    protected String getFooterText() {
        return activity.getString(R.string.home_contact_marked_tip);
    }

    @Override
    protected String getTitleText() {
        return activity.getString(R.string.my_favorite);
    }


}
