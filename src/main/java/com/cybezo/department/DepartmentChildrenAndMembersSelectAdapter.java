/*
 * Select-mode variant of the department list. isSelectMode returns true and showCommonElement
 * returns the constructor flag, and both reach the member delegate when refresh() builds it.
 * Contact clicks go to the listener given to setSelectClickListener instead of
 * contactClickListener. Concrete subclasses supply getPosition for a contact.
 */
package com.cybezo.department;

import android.content.Context;
import android.view.View;

import com.cybezo.difflist.ItemCheckedChangeListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.file.space.delegate.DepartmentMemberItemDelegate;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.Contact;

public abstract class DepartmentChildrenAndMembersSelectAdapter extends DepartmentChildrenAndMembersAdapter {

    ItemCheckedChangeListener<Contact> checkedChangeListener;
    ItemClickListener<Contact> clickListener;
    private boolean commonElementVisible;

    public DepartmentChildrenAndMembersSelectAdapter(Context context, boolean commonElementVisible) {
        super(context);
        // Set after super(). The flag is first read when refresh() builds the delegates, and by
        // then it holds the constructor value.
        this.commonElementVisible = commonElementVisible;
    }

    @Override protected DepartmentMemberItemDelegate createMemberDelegate(Context context) {
        return new DepartmentMemberItemDelegate(context, SettingProvider.getContact(context), isSelectMode(), showCommonElement()) {
            @Override
            public void onItemClick(View view, Contact contact, int i) {
                // A null clickListener makes contact clicks a no-op.
                if (clickListener != null) {
                    clickListener.onItemClick(view, contact, i);
                }
            }
        };
    }

    @Override protected boolean showCommonElement() {
        return commonElementVisible;
    }

    public void setCheckedChangeListener(ItemCheckedChangeListener<Contact> checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setSelectClickListener(ItemClickListener<Contact> clickListener) {
        this.clickListener = clickListener;
    }

    abstract protected int getPosition(Contact contact);

    @Override
    protected boolean isSelectMode() {
        return true;
    }

}
