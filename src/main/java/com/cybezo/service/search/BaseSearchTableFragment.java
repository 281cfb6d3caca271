/*
 * Hosts a search bar above a tab layout and routes the typed query to the page behind the selected
 * tab. createContentView inflates one layout and wires the tabs first, then the search holder.
 * Each text change sends the full text to the selected tab's fragment if it implements
 * ISearchPageInterface, and switching tabs re-sends the current text to the newly selected page.
 * Subclasses supply the hint through getSearchKey. The keyboard opens shortly after the first load
 * with a created view and closes in onStop.
 */
package com.cybezo.service.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.tab.BaseTabLayoutFragment;
import com.cybezo.service.R;
import com.cybezo.widget.tablayout.CustomTabLayout;

public abstract class BaseSearchTableFragment extends BaseTabLayoutFragment {
    /**
     * Package-private and null until createContentView runs initSearchLayout, which is why onStop
     * checks it before use.
     */
    SearchLayoutHolder searchLayoutHolder;

    private View tabLayoutView;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.actionbar_search_tablayout_view, null);
        tabLayoutView = contentView.findViewById(R.id.layout_tab);
        initTabLayout(contentView);
        initSearchLayout(contentView);
        return contentView;
    }

    @Override
    protected void setTabLayoutVisible(boolean visibility) {
        super.setTabLayoutVisible(visibility);
        // tabLayoutView stays null until the content view is inflated, so earlier calls only reach
        // the super implementation.
        if (tabLayoutView != null) {
            tabLayoutView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    protected void initSearchLayout(View view) {
        searchLayoutHolder = new SearchLayoutHolder(getContext(), view);
        searchLayoutHolder.setTextChangeListener(new OnSearchTextChangeListener() {

            @Override
            public boolean onSubmit(final String query) {
                // Submitting does nothing here; searching is driven by every text change instead.
                return false;
            }

            @Override
            public boolean onTextChanged(final String newText) {
                // The whole current text is sent on each keystroke, not the delta. If the selected
                // tab's fragment is missing or doesn't implement ISearchPageInterface, instanceof
                // is false and the query is dropped.
                String tag = getTabLayoutManager().getSelectedTabInfo().tag;
                Fragment fragment = getTabLayoutManager().findFragment(tag);
                if (fragment instanceof ISearchPageInterface) {
                    ((ISearchPageInterface) fragment).search(newText);
                }
                return false;
            }

            @Override
            public boolean afterTextChanged(String s) {
                return false;
            }
        });
        searchLayoutHolder.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts like the back key; the null check covers a fragment no longer
                // attached to an activity.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // The hint text comes from the subclass's getSearchKey.
        searchLayoutHolder.setHint(getSearchKey());
    }

    protected abstract String getSearchKey();

    @Override
    protected void initTabLayout(View contentView) {
        super.initTabLayout(contentView);
        getTabLayout().setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // Keeps pages in step with the search box. For example, typing "abc" on tab A and
                // then selecting tab B calls B's search("abc"), so B shows results for the same
                // text.
                String tag = getTabLayoutManager().getSelectedTabInfo().tag;
                Fragment fragment = getTabLayoutManager().findFragment(tag);
                String value = searchLayoutHolder.getText();
                if (fragment instanceof ISearchPageInterface) ((ISearchPageInterface) fragment).search(value);
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void onLoadData(boolean isViewCreated, Bundle savedInstanceState) {
        super.onLoadData(isViewCreated, savedInstanceState);
        if (isViewCreated) {
            // Only when the view was created does it request the soft keyboard, 200 ms later
            // rather than at once.
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    searchLayoutHolder.showKeyboard();
                }
            }, 200);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hiding the keyboard on stop keeps it from staying open after the page leaves the screen.
        if (searchLayoutHolder != null) {
            searchLayoutHolder.hideKeyboard();
        }
    }

    public SearchLayoutHolder getSearchLayoutHolder() {
        return searchLayoutHolder;
    }
}
