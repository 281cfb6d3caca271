package com.cybezo.contacts.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.R;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.contacts.detail.user.ContactDetailFragmentV2;
import com.cybezo.contacts.detail.user.GuestDetailFragment;
import com.cybezo.model.user.Contact;

/**
 * Detail page of a contact. Intent extras: "contact" (Contact), "FolderID" (long, the folder the
 * contact was opened from, -1 for none) and "fromCollection" (boolean). An external guest gets
 * the guest page (name, address, city), everyone else the colleague page. The page has its own
 * header with a back button, so the activity has no action bar.
 */
public class ContactDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // After recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            Contact contact = (Contact) extras.getSerializable("contact");
            Fragment page = contact != null && contact.isGuestUser() ? new GuestDetailFragment() : new ContactDetailFragmentV2();
            page.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.container, page).commit();
        }
    }

    @Override
    public String getPageName() {
        return ContactDetailActivity.class.getSimpleName();
    }
}
