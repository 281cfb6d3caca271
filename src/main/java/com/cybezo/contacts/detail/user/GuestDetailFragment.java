/*
 * Shows a guest contact: avatar, name, and IP address and city rows, each row hidden when its
 * value is empty. The contact comes from the "contact" argument, which must be present because
 * getArguments is used without a check, and it is bound once when the view is created. The back
 * row simply triggers the activity's back handling.
 */
package com.cybezo.contacts.detail.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.user.Contact;

public class GuestDetailFragment extends BaseFragment {

    private GuestDetailHolder holder;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.guest_detail_v2, null);
        View backView = contentView.findViewById(R.id.LinBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The holder binds its view fields by annotation in its constructor, so it must be built
        // from the inflated view before bindContact is called.
        holder = new GuestDetailHolder(contentView);
        Contact contact = (Contact) getArguments().getSerializable("contact");
        holder.bindContact(contact);
        return contentView;
    }

    @Override
    protected String getPageTitle() {
        return GuestDetailFragment.class.toString();
    }


    /**
     * Uses the same avatar binding as the member detail page, without star, phone or email
     * actions.
     */
    class GuestDetailHolder extends BaseItemHolder {

        @ViewBind(id = R.id.icon_area)
        private FrameLayout icon_area;
        @ViewBind(id = R.id.name)
        private TextView tvName;
        @ViewBind(id = R.id.ip_addr)
        private TextView ipaddr;
        @ViewBind(id = R.id.ip_dependency)
        private TextView ipdependency;
        @ViewBind(id = R.id.layoutIpAddr)
        private View layoutIpAddr;
        @ViewBind(id = R.id.layoutIpDependency)
        private View layoutIpDependency;

        private Contact currentContact;

        @Override
        public Object getBindData() {
            // Returns the last bound contact, or null before bindContact.
            return getContact();
        }

        public GuestDetailHolder(View view) {
            super(view);
            ViewBinder.bind(this, view);
        }

        public void bindContact(final Contact contact) {
            currentContact = contact;
            bindIcon(contact);
            // The name is set as is, with no fallback to the login.
            tvName.setText(contact.getName());
            if (!TextUtils.isEmpty(contact.getIp())) {
                ipaddr.setText(contact.getIp());
                layoutIpAddr.setVisibility(View.VISIBLE);
            } else {
                layoutIpAddr.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(contact.getCity())) {
                ipdependency.setText(contact.getCity());
                layoutIpDependency.setVisibility(View.VISIBLE);
            } else {
                layoutIpDependency.setVisibility(View.GONE);
            }
        }

        private void bindIcon(Contact contact) {
            ImageView iconImage = (ImageView) icon_area.findViewById(R.id.image);
            TextView iconText = (TextView) icon_area.findViewById(R.id.image_text);
            UserItemHolderTools.bindUserAvatar(iconImage, iconText, contact, false);
        }

        public Contact getContact() {
            return currentContact;
        }
    }
}
