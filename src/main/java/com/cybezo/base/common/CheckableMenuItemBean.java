package com.cybezo.base.common;

/**
 * A menu entry that shows a check mark when checked (single choice lists such as sort orders).
 */
public class CheckableMenuItemBean extends MenuItemBean {
    public boolean checked;

    public CheckableMenuItemBean(String text, boolean checked) {
        super(text);
        this.type = MenuType.check;
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && checked == ((CheckableMenuItemBean) o).checked;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (checked ? 1 : 0);
    }
}
