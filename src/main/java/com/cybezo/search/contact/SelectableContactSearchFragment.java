/*
 * Selectable version of the contact search page. It keeps the parent's fetching and replaces the
 * row delegates with ones whose checked, locked and disabled states come from SelectManager, keyed
 * by this fragment. Contact and group rows follow selectParams.allowMultiple, while department
 * rows are always built with true. Any check change records the selection in SelectManager, hides
 * the keyboard and closes the page shortly after. A footer delegate is registered after the three
 * row delegates.
 */
package com.cybezo.search.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.framework.select.SelectPageInterface;
import com.cybezo.base.item.ItemState;
import com.cybezo.contacts.addcontact.group.GroupItemDelegate;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.contacts.delegate.DepartmentItemDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.service.search.BaseSearchableAdapter;

import java.io.Serializable;
import java.util.List;

public class SelectableContactSearchFragment extends ContactSearchFragment implements SelectPageInterface<Serializable> {

    @Override
    protected void setupAdapter(@NonNull BaseSearchableAdapter adapter) {
        Context context = getContext();
        // The plain page passes false, false here. In this page the contact and group delegates
        // take true and selectParams.allowMultiple.
        ContactItemDelegate contactItem = new ContactItemDelegate(context, true, selectParams.allowMultiple) {
            @Override
            public void onItemCheckedChanged(View v, Contact item, int position, boolean isChecked) {
                SelectableContactSearchFragment.this.setSelected(item, isChecked);
            }

            @Override
            protected int getItemState(Contact item) {
                // The row state is built up from 0 by adding the checked, locked and disabled
                // flags in turn.
                int state = ItemState.withChecked(0, SelectableContactSearchFragment.this.isSelected(item));
                state = ItemState.withLocked(state, SelectableContactSearchFragment.this.isLocked(item));
                List list = SelectManager.getSelectedList(SelectableContactSearchFragment.this, false);
                // the limit is reached and this contact is not one of the selected ones
                boolean disable = list.size() >= SelectableContactSearchFragment.this.getMaxSelectCount() && !list.contains(item);
                // Example: with a maximum of 3 and 3 contacts selected, every unselected contact
                // is disabled, while the 3 selected ones stay enabled so they can still be
                // unchecked.
                state = ItemState.withDisabled(state, disable);
                return state;
            }

            @Override
            public void onItemViewClick(View v, Contact item, int position) {
                // In this delegate a view click never opens the contact; it only shows the
                // upper-limit toast.
                getBaseActivity().showToast(getString(R.string.people_selected_has_reached_to_upper_limit), ToastType.info);
            }
        };
        contactItem.setOnItemClickListener(new ItemClickListener<Contact>() {
            @Override
            public void onItemClick(View v, Contact item, int position) {
                CybezoRedirector.openContactDetailForUser(getBaseActivity(), item);
            }
        });
        adapter.addDelegate(contactItem);

        // Department and group delegates do not override getItemState, so the maximum-count check
        // only disables contact rows. Their view clicks open the department list or the group
        // member list.
        DepartmentItemDelegate departmentItemDelegate = new DepartmentItemDelegate(context, true, true) {
            @Override
            protected boolean isItemLocked(Department item) {
                return SelectableContactSearchFragment.this.isLocked(item);
            }

            @Override
            protected boolean isItemChecked(Department item) {
                return SelectableContactSearchFragment.this.isSelected(item);
            }

            @Override
            public void onItemViewClick(View v, Department item, int position) {
                CybezoRedirector.openDepartmentList(getBaseActivity(), item, false);
            }

            @Override
            public void onItemCheckedChanged(View v, Department item, int position, boolean isChecked) {
                SelectableContactSearchFragment.this.setSelected(item, isChecked);
            }
        };
        adapter.addDelegate(departmentItemDelegate);

        GroupItemDelegate groupItemDelegate = new GroupItemDelegate(context, true, selectParams.allowMultiple) {
            @Override
            protected boolean isItemLocked(Group item) {
                return SelectableContactSearchFragment.this.isLocked(item);
            }

            @Override
            protected boolean isItemChecked(Group item) {
                return SelectableContactSearchFragment.this.isSelected(item);
            }

            @Override
            public void onItemViewClick(View v, Group item, int position) {
                CybezoRedirector.openGroupMemberList(getBaseActivity(), item);
            }

            @Override
            public void onItemCheckedChanged(View v, Group item, int position, boolean isChecked) {
                SelectableContactSearchFragment.this.setSelected(item, isChecked);
            }
        };
        adapter.addDelegate(groupItemDelegate);
        adapter.addDelegate(new FooterElementDelegate(context));
    }

    @Override
    public boolean isSelected(final Serializable item) {
        // isSelected, isLocked and getMaxSelectCount all hand this fragment to SelectManager,
        // which holds the selection state.
        return SelectManager.isSelected(this, item);
    }

    @Override
    public boolean isLocked(Serializable item) {
        return SelectManager.checkLocked(this, item);
    }

    @Override
    public void setSelected(Serializable item, boolean isChecked) {
        // Every check change, whether checking or unchecking and in single or multiple mode,
        // updates SelectManager first. It then hides the keyboard and, 200 ms later, leaves the
        // page unless handleBackPressed consumes the back press.
        SelectManager.setSelected(this, item, isChecked);
        SystemHelper.hideSoftInput(getView());
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                if (!handleBackPressed()) {
                    getActivity().onBackPressed();
                }
            }
        }, 200);
    }

    @Override
    public int getMaxSelectCount() {
        return SelectManager.getMaxCount(this);
    }
}
