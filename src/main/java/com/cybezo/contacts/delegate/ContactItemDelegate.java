/*
 * Binds a Contact in the shared member row, while the base class handles the check box, the
 * dimming and the taps.
 */
package com.cybezo.contacts.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.model.user.Contact;

/**
 * A colleague in a member list: avatar, name and e-mail (or phone when there is no e-mail).
 */
public class ContactItemDelegate extends MemberItemDelegate<Contact> {

    public ContactItemDelegate(Context context, boolean selectable, boolean allowMultiple) {
        super(context, selectable, allowMultiple);
    }

    @Override
    protected Class getItemClass() {
        return Contact.class;
    }

    @Override
    protected String getItemDescription(Contact item) {
        // An empty or null e-mail falls back to the phone, which is shown only when the contact
        // made it public; returning null makes the base row hide the description line.
        if (!TextUtils.isEmpty(item.getEmail())) {
            return item.getEmail();
        }
        return item.is_phone_public() ? item.getPhone() : null;
    }

    @Override
    protected void bindIcon(ImageView icon, TextView iconText, Contact item) {
        // The icon is set visible explicitly because the row view may be recycled.
        icon.setVisibility(View.VISIBLE);
        UserItemHolderTools.bindUserAvatar(icon, iconText, item, false);
    }
}
