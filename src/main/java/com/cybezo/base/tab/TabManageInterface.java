/*
 * Lets a fragment or activity expose the tab manager it owns.
 */
package com.cybezo.base.tab;

/**
 * 定义了获取{@link TabLayoutManager}的方法
 */

public interface TabManageInterface {
    TabLayoutManager getTabLayoutManager();
}
