package com.cybezo.widget.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter whose fragment tags can be computed from outside, so a page can find the
 * fragment shown at a position through FragmentManager.findFragmentByTag.
 */
public abstract class CybezoFragmentPagerAdapter extends FragmentPagerAdapter {

    public CybezoFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The tag FragmentPagerAdapter gives the fragment of item id (getItemId, by default the
     * position) in the ViewPager with the given view id.
     */
    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
