/*
 * Keeps an ordered list of TabInfo entries in step with the tabs of a CustomTabLayout, and swaps
 * child fragments in one container as tabs are selected. Callers register tabs with addTab, then
 * call setupWith to build the strip and store the FragmentManager. Every later lookup and switch
 * uses that manager, with fragment tags equal to tab tags. The list index of each TabInfo must
 * match its tab position; setupWith and removeTab keep this, and getSelectedTabInfo and
 * updateTabTitles depend on it. Static helpers walk up from any fragment to the nearest
 * TabManageInterface to reach its manager.
 */
package com.cybezo.base.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.AppDebug;
import com.cybezo.widget.tablayout.CustomTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutManager implements CustomTabLayout.OnTabSelectedListener {
    private static final String TAG = "TabLayoutManager";

    private int containerId;
    private FragmentManager fragmentManager;
    /**
     * Entry i describes the tab at position i in tabLayout, and its tag also names that tab's
     * fragment in the FragmentManager.
     */
    private final ArrayList<TabInfo> tabInfos = new ArrayList<>();
    private final CustomTabLayout tabLayout;
    private Context context;

    public TabLayoutManager(Context context, @NonNull CustomTabLayout tabLayout, int containerId) {
        this.context = context;
        this.tabLayout = tabLayout;
        this.containerId = containerId;
    }

    /**
     * 添加Tab
     *
     * @param tabTag  tag
     * @param title   标题
     * @param clazz   Fragment 类
     * @param argutes 参数
     */
    public TabLayoutManager addTab(String tabTag, @NonNull String title, Class<? extends BaseFragment> clazz, Bundle argutes) {
        return addTab(tabTag, title, clazz, argutes, false);
    }

    public TabLayoutManager addTab(String tabTag, @NonNull String title, Class<? extends BaseFragment> clazz, Bundle argutes, boolean onlyOneInstance) {
        return addTab(new TabInfo(title, tabTag, clazz, argutes, onlyOneInstance));
    }

    /**
     * This only records entries; the strip shows them after the next setupWith call.
     */
    public TabLayoutManager addTab(TabInfo... tabInfos) {
        for (TabInfo tabInfo : tabInfos) {
            this.tabInfos.add(tabInfo);
        }
        return this;
    }

    public void addOnTabSelectedListener(CustomTabLayout.OnTabSelectedListener callback) {
        if (callback != null)
            tabLayout.addOnTabSelectedListener(callback);
    }

    public void removeOnTabSelectedListener(CustomTabLayout.OnTabSelectedListener callback) {
        if (callback != null)
            tabLayout.removeOnTabSelectedListener(callback);
    }

    public void setupWith(FragmentManager fragmentManager) {
        setupWith(fragmentManager, null);
    }

    /**
     * Example: with tabs "a" and "b" and a null selectedTag, "a" becomes selected. When no tag is
     * given, at least one tab must have been added.
     */
    public void setupWith(FragmentManager fragmentManager, String selectedTag) {
        if (TextUtils.isEmpty(selectedTag))
            selectedTag = tabInfos.get(0).tag;
        // Stored before any tab is added, because selecting a tab runs switchFragment, which uses
        // this manager.
        this.fragmentManager = fragmentManager;
        this.tabLayout.addOnTabSelectedListener(this);
        // The strip is cleared and rebuilt from tabInfos in list order, which keeps strip
        // positions aligned with list indices.
        this.tabLayout.removeAllTabs();
        for (TabInfo tabInfo : tabInfos) {
            CustomTabLayout.Tab tab = tabLayout.newTab().setText(tabInfo.title).setTag(tabInfo.tag);
            if (tabInfo.customViewId != null) {
                tab.setCustomView(tabInfo.customViewId);
            }
            if (tabInfo.tag.equals(selectedTag)) {
                tabLayout.addTab(tab, true);
            } else {
                tabLayout.addTab(tab, false);
            }
            // A custom tab view gets the strip's text color list on its android.R.id.text1 view,
            // so it follows the same selected and unselected colors.
            if (tab.getCustomView() != null) {
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                if (textView != null) {
                    ColorStateList colorStateList = tabLayout.getTabTextColors();
                    if (colorStateList != null) {
                        textView.setTextColor(colorStateList);
                    }
                }
            }
        }

    }

    /**
     * Switches the fragment and moves the indicator for the tab with this tag; an unknown tag is
     * only logged and nothing changes.
     */
    public void selectTab(String tabTag) {
        TabInfo find = null;
        for (TabInfo tabInfo : tabInfos) {
            if (tabInfo.tag.equals(tabTag)) {
                find = tabInfo;
                break;
            }
        }
        if (find == null) {
            AppDebug.debug(TAG, "找不到对应的tabInfo");
            return;
        }

        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            CustomTabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && find.tag.equals(tab.getTag())) {
                switchFragment(tab);
                tabLayout.setScrollPosition(i, 0, true);
            }
        }
    }

    /**
     * Collects fragments in tab order and skips tabs whose fragment was never created; setupWith
     * must have set fragmentManager first.
     */
    @NonNull
    public List<Fragment> getAddedFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        for (TabInfo tabInfo : tabInfos) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabInfo.tag);
            if (fragment != null) {
                fragmentList.add(fragment);
            }
        }
        return fragmentList;
    }

    public void refresh() {
        selectForFragment(null);
    }

    /**
     * Maps the strip's selected position straight to a list index, relying on the two staying
     * aligned.
     */
    public TabInfo getSelectedTabInfo() {
        int p = tabLayout.getSelectedTabPosition();
        return tabInfos.get(p);
    }

    public Fragment findFragment(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * Titles are refreshed after the switch because the commit is immediate, so a newly created
     * page is already added and can supply its title.
     */
    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
        switchFragment(tab);
        updateTabTitles();
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {
        switchFragment(tab);
        updateTabTitles();
    }

    public int getTabCount() {
        return tabInfos.size();
    }

    /**
     * 切换fragment
     */
    private void switchFragment(CustomTabLayout.Tab tab) {
        // The first pass sets up every tab other than the target: each is either preloaded hidden
        // or detached. The second pass adds, attaches or shows the target. Example: with tabs a, b
        // (preload) and c, selecting a adds b hidden and detaches c if it is attached.
        FragmentTransaction t = fragmentManager.beginTransaction();
        for (TabInfo tabInfo : tabInfos) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabInfo.tag);
            if (!tabInfo.tag.equals(tab.getTag())) {
                // A preload request is honored once: the fragment is created or attached but
                // hidden, so its view exists without being shown.
                if (tabInfo.preload) {
                    if (fragment == null) {
                        fragment = Fragment.instantiate(context, tabInfo.fragmentClass.getName(), tabInfo.args);
                        t.add(containerId, fragment, tabInfo.tag);
                    } else if (fragment.isDetached()) {
                        t.attach(fragment);
                    }
                    t.hide(fragment);
                } else {
                    // Detaching destroys the view but keeps the fragment instance, so its state
                    // comes back on attach.
                    if (fragment != null && !fragment.isDetached()) {
                        t.detach(fragment);
                    }
                }
            }
            // Cleared for every tab, the target included, so later switches detach those pages
            // like any other.
            tabInfo.preload = false;
        }

        for (TabInfo tabInfo : tabInfos) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabInfo.tag);
            if (tabInfo.tag.equals(tab.getTag())) {
                if (fragment == null) {
                    fragment = Fragment.instantiate(context, tabInfo.fragmentClass.getName(), tabInfo.args);
                    t.add(containerId, fragment, tabInfo.tag);
                } else {
                    if (fragment.isDetached()) {
                        t.attach(fragment);
                    }
                    if (fragment.isHidden())
                        t.show(fragment);
                }
                break;
            }
        }
        // The transaction is committed synchronously and is allowed after state save, so
        // findFragmentByTag sees the result at once, as updateTabTitles needs.
        t.commitNowAllowingStateLoss();
    }

    private void updateTabTitles() {
        // Position i of the strip is taken to hold entry i; only added fragments that implement
        // TabPageInterface supply a title.
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            if (tabInfo != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(tabInfo.tag);
                if (fragment != null && fragment.isAdded() && fragment instanceof TabPageInterface) {
                    CustomTabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        tab.setText(((TabPageInterface) fragment).getTabTitle());
                    }
                }
            }
        }
    }

    /**
     * Climbs the parent chain until it reaches a fragment that is itself a tab page; returns null
     * when the top is reached without a match.
     */
    private Fragment findAddedAncestor(List<Fragment> addedFragments, Fragment fragment) {
        if (addedFragments.contains(fragment))
            return fragment;
        Fragment pFragment = fragment.getParentFragment();
        if (pFragment != null)
            return findAddedAncestor(addedFragments, pFragment);
        return null;
    }

    /**
     * With a null target this only refreshes titles. Example otherwise: a fragment nested two
     * levels inside the page of tab "b" climbs to that page and selects "b".
     */
    private void selectForFragment(Fragment targetFragment) {
        updateTabTitles();
        if (targetFragment != null) {
            List<Fragment> fragments = getAddedFragments();
            if (!fragments.isEmpty()) {
                Fragment parentFragment = findAddedAncestor(fragments, targetFragment);
                if (parentFragment != null)
                    selectTab(parentFragment.getTag());
            }
        }
    }

    /**
     * True only when the nearest manager's selected tag equals this fragment's own tag, so a child
     * nested inside the selected page counts as not selected.
     */
    public static boolean isTabSelected(Fragment fragment) {
        if (fragment != null) {
            TabLayoutManager tabLayoutManager = getManager(fragment);
            if (tabLayoutManager != null) {
                return tabLayoutManager.getSelectedTabInfo().tag.equals(fragment.getTag());
            }
        }
        return false;
    }

    /**
     * Becoming visible selects the tab that owns the fragment; becoming hidden only refreshes
     * titles.
     */
    public static void setTabFragmentShown(Fragment fragment, boolean visibleToUser) {
        if (fragment != null) {
            TabLayoutManager tabLayoutManager = getManager(fragment);
            if (tabLayoutManager != null) {
                tabLayoutManager.selectForFragment(visibleToUser ? fragment : null);
            }
        }
    }

    public static void selectTab(Fragment fragment, String tag) {
        if (fragment != null) {
            TabLayoutManager manager = getManager(fragment);
            if (manager != null) {
                manager.selectTab(tag);
            }
        }
    }

    /**
     * A fragment that implements TabManageInterface yields its own manager. Otherwise the search
     * climbs the parents, and only a top-level fragment falls back to its activity. A holder whose
     * manager is null, such as a destroyed BaseTabLayoutFragment, gives null.
     */
    private static TabLayoutManager getManager(Fragment fragment) {
        TabManageInterface manageInterface = null;
        if (fragment instanceof TabManageInterface) {
            manageInterface = (TabManageInterface) fragment;
        } else {
            Fragment manageFragment = fragment.getParentFragment();
            if (manageFragment != null) {
                return getManager(manageFragment);
            } else {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null && activity instanceof TabManageInterface) {
                    manageInterface = (TabManageInterface) activity;
                }
            }
        }
        if (manageInterface != null && manageInterface.getTabLayoutManager() != null) {
            return manageInterface.getTabLayoutManager();
        }
        return null;
    }

    /**
     * Removes the first entry with this tag from both the list and the strip at the same index,
     * keeping them aligned; if no entry matches, both are left unchanged.
     */
    public void removeTab(String tag) {
        for (int i = 0; i < tabInfos.size(); i++) {
            if (tabInfos.get(i).tag.equals(tag)) {
                tabInfos.remove(i);
                tabLayout.removeTabAt(i);
                break;
            }
        }
    }

    public static void removeTab(Fragment fragment, String tag) {
        if (fragment != null) {
            TabLayoutManager tabLayoutManager = getManager(fragment);
            if (tabLayoutManager != null) {
                tabLayoutManager.removeTab(tag);
            }
        }
    }

    public CustomTabLayout getTabLayout() {
        return tabLayout;
    }
}
