/*
 * Binds contact rows in a department member list. Each row is marked when it matches the given
 * UserInfo or the current user, and can show a check control. The constructor's showDivider flag
 * picks one of two divider drawables and is also stored as selectMode. The click, check and state
 * hooks are no-ops or return 0 here. Subclasses override them to react to taps and checks or to
 * supply a per-contact state.
 */
package com.cybezo.file.space.delegate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.item.ContactItemHolderV2;
import com.cybezo.base.item.ItemState;
import com.cybezo.difflist.ItemCheckedChangeListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;

import java.util.List;

public class DepartmentMemberItemDelegate extends ListAdapterDelegate<Contact> implements ItemCheckedChangeListener<Contact>, ItemClickListener<Contact> {
    private Context context;
    private final Drawable divider;
    boolean checkable;
    boolean selectMode;


    /**
     * showDivider chooses the select-style divider when true and the plain contact divider
     * otherwise. checkable controls both the check callback and whether the select control is
     * visible.
     */
    public DepartmentMemberItemDelegate(Context context, UserInfo user, boolean checkable, boolean showDivider) {
        this.context = context;
        this.userInfo = user;
        this.checkable = checkable;
        this.selectMode = showDivider;
        Resources resources = context.getResources();
        if (showDivider) {
            divider = ResourcesCompat.getDrawable(resources, R.drawable.item_divider_contact_select_v2, resources.newTheme());
        } else {
            divider = ResourcesCompat.getDrawable(resources, R.drawable.item_divider_contact_v2, resources.newTheme());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ContactItemHolderV2(LayoutInflater.from(context).inflate(R.layout.contact_item_v2, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final Contact element, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // getContactState returns 0 here, so every row gets state 0 unless a subclass overrides
        // it.
        final int state = getContactState(element);
        if (holder instanceof ContactItemHolderV2) {
            // Only checkable rows get the check callback. It forwards to onItemCheckedChanged with a null view.
            if (checkable)
                ((ContactItemHolderV2) holder).bind(element, userInfo != null && userInfo.equals(element), currentUser != null && currentUser.equals(element), divider, state, new ContactItemHolderV2.CheckListener() {
                    @Override
                    public void onCheckedChange(Contact contact, boolean checked) {
                        // The check callback's own contact argument is ignored. The element
                        // captured at bind time is reported, together with its bind-time position.
                        onItemCheckedChanged(null, element, position, checked);
                    }
                });
            else
                ((ContactItemHolderV2) holder).bind(element, userInfo != null && userInfo.equals(element), currentUser != null && currentUser.equals(element), divider, state, null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, element, position);
                }
            });
            ContactItemHolderV2 holder1 = ((ContactItemHolderV2) holder);
            holder1.setItemState(getContactState(element));
            // Hides the select control on non-checkable rows, so a recycled checkable row does not
            // keep showing it.
            holder1.setSelectVisible(checkable);
        }
    }

    @Override
    protected Class<Contact> getItemClass() {
        return Contact.class;
    }

    /**
     * Set only in the constructor and may be null. Binding then treats no row as matching.
     */
    private UserInfo userInfo;


    /**
     * Affects only rows bound after the call, because rows already on screen keep their earlier
     * highlight until they are bound again.
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    protected int getContactState(Contact contact) {
        return 0;
    }

    private User currentUser;




    /**
     * Both callbacks are no-ops here. Clicks and checks have an effect only in subclasses
     * that override them.
     */
    @Override
    public void onItemClick(View v, Contact item, int position) {

    }

    @Override
    public void onItemCheckedChanged(View v, Contact item, int position, boolean isSelected) {

    }

    public void onContactLongClick(View v, Contact item, int position) {

    }
}
