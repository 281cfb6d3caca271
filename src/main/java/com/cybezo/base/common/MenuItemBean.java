package com.cybezo.base.common;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;

import java.io.Serializable;

/**
 * One entry of a menu (sliding menu rows, swipe buttons, dropdowns). The setters return the bean
 * so entries can be built in one expression. Two beans are equal when type, id and text are.
 */
public class MenuItemBean implements Serializable {
    /**
     * Dark gray used for the text when none is set.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    /**
     * Light gray of a disabled entry's text.
     */
    public static final int DISABLED_TEXT_COLOR = 0xFFBBBBBB;
    /**
     * bgColor value that keeps the layout's own background.
     */
    public static final int BG_KEEP = -1;

    /**
     * What a row is in a menu list, which decides the delegate that shows it.
     */
    public enum MenuType {
        /**
         * placeholder key of items without a group header; never shown itself
         */
        none,
        /**
         * an ordinary entry
         */
        normal,
        /**
         * a group header
         */
        group,
        /**
         * the title above the list
         */
        title,
        /**
         * the confirm row
         */
        confirm,
        /**
         * the cancel row
         */
        cancel,
        /**
         * an entry with a check mark (CheckableMenuItemBean)
         */
        check
    }

    public String text;
    public MenuType type = MenuType.normal;
    /**
     * -1 when not set.
     */
    public int id = -1;
    public boolean enable = true;
    /**
     * When set, choosing the entry leaves its dialog open.
     */
    public boolean keepDialog = false;
    @DrawableRes
    public int ImageResNormal = 0;
    /**
     * In sp; 0 keeps the layout's size.
     */
    public float textSize = 0;
    @ColorInt
    public int bgColor = BG_KEEP;
    public int gravity = Gravity.LEFT;
    @ColorInt
    private int textColor = DEFAULT_TEXT_COLOR;
    @ColorInt
    private int disabledTextColor = DISABLED_TEXT_COLOR;
    private boolean dividerVisible = true;

    public MenuItemBean(MenuType type) {
        this.type = type;
    }

    public MenuItemBean(String text) {
        this.text = text;
    }

    public MenuItemBean(String text, int id) {
        this.text = text;
        this.id = id;
    }

    public MenuType getMenuType() {
        return type;
    }

    public MenuItemBean setMenuType(MenuType type) {
        this.type = type;
        return this;
    }

    public MenuItemBean setText(String text) {
        this.text = text;
        return this;
    }

    public MenuItemBean setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * The color the text is shown in: the set color, or the disabled color while the entry is
     * disabled.
     */
    @ColorInt
    public int getTextColor() {
        return enable ? textColor : disabledTextColor;
    }

    public MenuItemBean setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Text colors for the enabled and the disabled state.
     */
    public MenuItemBean setTextColor(@ColorInt int textColor, @ColorInt int disabledTextColor) {
        this.textColor = textColor;
        this.disabledTextColor = disabledTextColor;
        return this;
    }

    public MenuItemBean setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public MenuItemBean setBgColor(@ColorInt int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public MenuItemBean setImageResNormal(@DrawableRes int imageRes) {
        this.ImageResNormal = imageRes;
        return this;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public MenuItemBean setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MenuItemBean that = (MenuItemBean) o;
        return id == that.id && type == that.type && TextUtils.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + id;
        return result;
    }

    @Override
    public String toString() {
        return "MenuItemBean{" + type + ", " + text + '}';
    }
}
