/*
 * Defines what each tab's child page supplies: its title and visibility.
 */
package com.cybezo.base.tab;

/**
 * Tab子Fragment接口
 */

public interface TabPageInterface {
    /**
     * 子Fragment对应Tab的标题
     */
    CharSequence getTabTitle();
    void setUserVisible(boolean userVisible);
}
