package com.cybezo.widget.mixedlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A MixedManager whose sections are fragments (that implement MixedListItemInterface): each is
 * added to the fragment manager under its tag, without a view, so it lives with the page (and is
 * found again under its tag after the page is recreated).
 */
public class FragmentMixedManager extends MixedManager {
    private final FragmentManager fragmentManager;

    public FragmentMixedManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void add(Class<? extends Fragment> fragmentClass, String tag) {
        add(fragmentClass, tag, null, null);
    }

    public void add(Class<? extends Fragment> fragmentClass, String tag, Bundle args) {
        add(fragmentClass, tag, args, null);
    }

    /**
     * Adds the fragment section under tag, made from fragmentClass with args (or the one the
     * fragment manager already holds under tag), shown only while the section under dependTag
     * has rows (null: always).
     */
    public void add(Class<? extends Fragment> fragmentClass, String tag, Bundle args, String dependTag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null || !fragmentClass.isInstance(fragment)) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("cannot create the section " + fragmentClass.getName(), e);
            }
            if (args != null) {
                fragment.setArguments(args);
            }
            fragmentManager.beginTransaction().add(fragment, tag).commitNowAllowingStateLoss();
        }
        if (!(fragment instanceof MixedListItemInterface)) {
            throw new IllegalArgumentException(fragmentClass.getName() + " is not a MixedListItemInterface");
        }
        addItem((MixedListItemInterface) fragment, tag, dependTag);
    }

    /**
     * The fragment section under tag, or null.
     */
    public Fragment findFragmentByTag(String tag) {
        MixedListItemInterface item = getItem(tag);
        return item instanceof Fragment ? (Fragment) item : null;
    }
}
