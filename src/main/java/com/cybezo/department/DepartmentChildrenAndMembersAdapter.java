/*
 * Feeds a department browser list, with one delegate per row kind turning search, path,
 * sub-department, divider, expand, common-element and contact rows into views. refresh() creates
 * and registers the delegates and must run before setDepartment, which hands the director to the
 * member delegate. setDepartments and setContacts copy their lists into fields. Only setContacts,
 * appendItem and refreshItems rebuild the shown rows through buildItems. The delegates' click
 * handlers read the listener fields at click time, so listeners may be set before or after
 * refresh. Subclasses change the member delegate, the path delegate and the mode flags through
 * protected hooks.
 */
package com.cybezo.department;

import android.content.Context;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.list.DividerElement;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.base.list.SearchElement;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.folderlist.adapters.element.CommonElement;
import com.cybezo.file.folderlist.adapters.element.ExpandElement;
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate;
import com.cybezo.file.space.delegate.DepartmentItemSimpleDelegate;
import com.cybezo.file.space.delegate.DepartmentMemberItemDelegate;
import com.cybezo.file.space.delegate.PathElement;
import com.cybezo.file.space.delegate.TitlePathDelegate;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartmentChildrenAndMembersAdapter extends EmptyableListDelegationAdapter<Serializable> {

    /**
     * The adapter owns these copies, and the setters replace them. Appended rows survive
     * refreshItems but are cleared by setContacts.
     */
    private final List<Department> departments = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final List<Serializable> appendedItems = new ArrayList<>();
    protected Department department;
    protected Context context;
    /**
     * These listeners are optional; a null one turns the click into a no-op.
     */
    ItemClickListener<Department> departmentClickListener;
    ItemClickListener<Department> departmentLongClickListener;
    protected ItemClickListener<Contact> contactClickListener;
    private DepartmentMemberItemDelegate memberDelegate;
    public CommonElement commonElement;
    private DepartmentItemSimpleDelegate departmentDelegate;

    public DepartmentChildrenAndMembersAdapter(Context context) {
        this.context = context;
    }

    public void refresh() {
        // Building delegates here instead of in the constructor means hooks like showCommonElement
        // see fields that a subclass constructor sets.
        setupDelegates(context);
    }

    public void setDepartment(Department department) {
        // Needs the memberDelegate that refresh() creates, and hands it the director as the
        // current user. It does not rebuild the rows.
        this.department = department;
        if (department != null)
            memberDelegate.setCurrentUser(department.getDirector());
    }

    @SuppressWarnings("unchecked")
    protected void setupDelegates(Context context) {
        // 部门
        departmentDelegate = new DepartmentItemSimpleDelegate(context) {
            @Override
            public void onItemClick(View view, Department department, int i) {
                if (departmentClickListener != null) {
                    departmentClickListener.onItemClick(view, department, i);
                }
            }

            @Override
            public void onItemLongClick(View view, Department department, int i) {
                if (departmentLongClickListener != null) {
                    // A long press is reported through departmentLongClickListener's onItemClick.
                    departmentLongClickListener.onItemClick(view, department, i);
                }
            }
        };

        // 成员
        memberDelegate = createMemberDelegate(context);
        addDelegate(departmentDelegate);
        addDelegate(memberDelegate);

        // Tapping an expand row only rebuilds the rows from the current lists.
        addDelegate(new ExpandElementDelegate(context) {
            @Override
            public void onItemClick(View view, ExpandElement expand, int position) {
                refreshItems();
            }
        });
        addDelegate(new DividerElementDelegate(context));
        TitlePathDelegate titlePathDelegate = createPathDelegate(context);
        titlePathDelegate.setClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department department, int position) {
                // The path row only shows where the department is; its entries do not navigate.
            }
        });
        addDelegate(titlePathDelegate);
    }

    protected DepartmentMemberItemDelegate createMemberDelegate(Context context) {
        // Passes in the contact from SettingProvider.getContact and the mode flags as they are
        // now. Contact clicks go to contactClickListener.
        return new DepartmentMemberItemDelegate(context, SettingProvider.getContact(context), isSelectMode(), showCommonElement()) {
            @Override
            public void onItemClick(View view, Contact contact, int i) {
                if (contactClickListener != null) {
                    contactClickListener.onItemClick(view, contact, i);
                }
            }
        };
    }

    protected TitlePathDelegate createPathDelegate(Context context) {
        // Configures the path row with 34 dp converted to pixels, three colour resources and the
        // route arrow drawable.
        return new TitlePathDelegate(context, SystemHelper.dpToPx(context, 34.0F), true, context.getResources().getColor(R.color.item_default_background), context.getResources().getColor(R.color.goto_path_clickable_text), context.getResources().getColor(R.color.goto_path_default_text), R.drawable.vector_arrow_route);
    }

    public void setDepartments(List<Department> departments) {
        // Only stores the copy, with null meaning none. The rows change on the next refreshItems
        // or setContacts.
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
        }
    }

    /**
     * Copies the contacts (null means none), drops the appended rows, then rebuilds the list with
     * the current departments too.
     */
    public void setContacts(List<Contact> contacts) {
        this.appendedItems.clear();
        this.contacts.clear();
        if (contacts != null) {
            this.contacts.addAll(contacts);
        }
        refreshItems();
    }

    public void refreshItems() {
        setItems(buildItems());
    }

    /**
     * Adds a row after the members, e.g. a footer. It stays at the end through later refreshItems
     * calls until the next setContacts.
     */
    public void appendItem(Serializable item) {
        appendedItems.add(item);
        refreshItems();
    }


    public void setCommonElement(CommonElement element) {
        commonElement = element;
    }

    /**
     * Row order: search, then the path (only when a department is set), then sub-departments with
     * a trailing divider, then the optional common element and members. For example, a set
     * department with 2 sub-departments and 3 contacts gives 1+1+2+1+3 = 8 rows. Appended rows come
     * last.
     */
    protected List<Serializable> buildItems() {
        List<Serializable> items = new ArrayList<>();
        items.add(new SearchElement(context.getString(R.string.search_colleagues)));
        if (department != null) {
            List<Department> departments = new ArrayList<>();
            try {
                // If the path lookup throws, the path row is still added with an empty list.
                departments.addAll(department.getPathDepartmentArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The row is added whenever a department is set, carrying the showPath() flag along
            // with the path departments.
            items.add(new PathElement(departments, showPath()));
        }
        if (departments.size() > 0) {
            items.addAll(departments);
            items.add(new DividerElement());
        }
        if (!contacts.isEmpty()) {
            // The common element needs both a set element and showCommonElement(), and it is
            // skipped when there are no contacts.
            if (this.commonElement != null && showCommonElement()){
                items.add(this.commonElement);
            }
            items.addAll(contacts);
        }
        items.addAll(appendedItems);
        return items;
    }

    @Override
    public boolean isEmpty() {
        // Counts only departments and contacts. With 0 of each this returns true, even though the
        // search, path and appended rows are still in the list.
        return departments.size() + contacts.size() <= 0;
    }

    public void setDepartmentClickListener(ItemClickListener<Department> departmentClickListener) {
        this.departmentClickListener = departmentClickListener;
    }

    public void setDepartmentLongClickListener(ItemClickListener<Department> departmentLongClickListener) {
        this.departmentLongClickListener = departmentLongClickListener;
    }

    public void setContactClickListener(ItemClickListener<Contact> contactClickListener) {
        this.contactClickListener = contactClickListener;
    }


    /**
     * By default the adapter is in browse mode, hides the common element and shows the path. The
     * select subclass overrides the first two.
     */
    protected boolean isSelectMode() {
        return false;
    }

    protected boolean showCommonElement() {
        return false;
    }


    protected boolean showPath() {
        return true;
    }

}
