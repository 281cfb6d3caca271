/*
 * Builds a fragment whose content is a tab strip above a container, with one child fragment per
 * tab. createContentView inflates the layout and runs initTabLayout. That method sizes the strip,
 * creates the TabLayoutManager bound to the container, and calls setupTabs. setupTabs asks the
 * subclass to register tabs through addTab, then lets the manager build the strip with the child
 * fragment manager. The manager is the shared state: it lives from view creation until onDestroy,
 * and the fragment exposes it through TabManageInterface so nested fragments can reach it.
 */
package com.cybezo.base.tab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.R;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.widget.tablayout.CustomTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有TabLayout的 Fragment
 *
 *
 * 使用说明：
 * 1. 子Fragment实现{@link TabPageInterface}接口，重写 {@link TabPageInterface#getTabTitle()} 和 {@link TabPageInterface#setUserVisible(boolean)} 方法
 *
 * 2. 重写 {@link #addTabItems()} 方法来添加子Fragment
 *
 * 3. 重写 {@link #initTabLayout(View)} 方法，可以获取到{@link CustomTabLayout} 和 容器View,可以对TabLayout做一些配置
 */
public abstract class BaseTabLayoutFragment extends BaseFragment implements TabManageInterface,CustomTabLayout.OnTabSelectedListener {

    CustomTabLayout tabLayout;
    private TabLayoutManager tabLayoutManager;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout params from the XML; match-parent
        // params are set on it later in initTabLayout.
        View view = inflater.inflate(R.layout.tablayout_container_view, null);
        initTabLayout(view);
        return view;
    }

    protected void initTabLayout(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        // Existing params are kept and only their height is overridden, so other layout attributes
        // survive; a fresh set that is match-parent wide is made only when none exist.
        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTabHeight());
        } else {
            params.height = getTabHeight();
        }
        tabLayout.setLayoutParams(params);
        // The manager must exist, with this fragment as a listener, before setupTabs runs, because
        // addTab delegates straight to it.
        tabLayoutManager = new TabLayoutManager(getActivity(), tabLayout, R.id.tab_container);
        tabLayoutManager.addOnTabSelectedListener(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupTabs();
    }

    protected void setTabLayoutVisible(boolean visible) {
        if (tabLayout != null)
            tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setupTabs() {
        addTabItems();
        // A null or empty default tag makes the manager select the first added tab, so addTabItems
        // must add at least one tab.
        tabLayoutManager.setupWith(getChildFragmentManager(), getDefaultTabTag());
    }

    protected abstract void addTabItems();

    public void addTab(@NonNull String title, String tabTag, Class<? extends BaseFragment> clazz, Bundle args) {
        tabLayoutManager.addTab(tabTag, title, clazz, args);
    }

    protected void addTab(@NonNull String title, String tabTag, Class<? extends BaseFragment> clazz, Bundle args, boolean onlyOneInstance) {
        tabLayoutManager.addTab(tabTag, title, clazz, args, onlyOneInstance);
    }

    public String getDefaultTabTag() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabLayoutManager = null;
    }

    /**
     * This needs the manager, so call it only between createContentView and onDestroy; the same
     * holds for selectTab and both addTab methods.
     */
    protected Fragment findFragment(String tag) {
        return tabLayoutManager.findFragment(tag);
    }

    protected void selectTab(String tag) {
        tabLayoutManager.selectTab(tag);
    }

    public List<Fragment> getFragments2() {
        if (tabLayoutManager != null)
            return tabLayoutManager.getAddedFragments();
        return new ArrayList<>();
    }

    /**
     * Looks up the child fragment whose tag matches the tab at the strip's selected position.
     */
    protected Fragment getCurrentFragment() {
        if (tabLayoutManager != null) {
            return tabLayoutManager.findFragment(tabLayoutManager.getSelectedTabInfo().tag);
        }
        return null;
    }

    @Override
    public void onTabSelected(CustomTabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(CustomTabLayout.Tab tab) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh only re-reads tab titles from child pages that implement TabPageInterface; it
        // leaves the selection unchanged.
        if (tabLayoutManager != null) {
            tabLayoutManager.refresh();
        }
    }

    @Override
    public TabLayoutManager getTabLayoutManager() {
        return tabLayoutManager;
    }

    @Override
    public void onTabReselected(CustomTabLayout.Tab tab) {
    }

    /**
     * The dimension is converted to whole pixels, dropping any fraction.
     */
    public int getTabHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.item_tab_layout_title_height);
    }

    public CustomTabLayout getTabLayout() {
        return tabLayout;
    }
}
