package com.cybezo.base.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab: its title, its tag (also the tag of its fragment) and the fragment it shows.
 */
public class TabInfo {
    public final String title;
    public final String tag;
    /**
     * null for tabs that only report selection (no fragment of their own)
     */
    public final Class<? extends Fragment> fragmentClass;
    public final Bundle args;
    /**
     * When set, the tab's fragment is created (hidden) at the first switch, before it is
     * selected, and kept.
     */
    public boolean preload;
    /**
     * Layout of a custom tab view, or null for the plain text tab.
     */
    public Integer customViewId;

    public TabInfo(String title, String tag, Class<? extends Fragment> fragmentClass, Bundle args) {
        this(title, tag, fragmentClass, args, false);
    }

    public TabInfo(String title, String tag, Class<? extends Fragment> fragmentClass, Bundle args, boolean preload) {
        this.title = title;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.args = args;
        this.preload = preload;
    }
}
