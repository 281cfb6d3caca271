/*
 * Puts a single search entry on the home list and opens file search when it is tapped.
 * getItemCount fixes the list at one row, and getItem builds that row's SearchElement from the
 * search label. The SearchElementDelegate registered in registerDelegates renders the row and
 * forwards taps to the listener set there, which opens search and logs a click event.
 */
package com.cybezo.file.folderlist.home;

import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.base.list.SearchElement;
import com.cybezo.base.list.SearchElementDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.service.file.IFileRouterService;

import java.util.List;

public class HomeSearchFragment extends BaseMixedListDataFragment {
    @Override
    public Object getItem(int position) {
        // Builds a new element on each call and ignores position, since the only valid position is
        // 0.
        return new SearchElement(getString(R.string.search_files));
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(getContext());
        delegates.add(searchElementDelegate);
        searchElementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View v, SearchElement data, int position) {
                // No location: the search covers all folders.
                CybezoRedirector.openSearchFileFolder(HomeSearchFragment.this, null);
                AnalysisManager.trackEvent(getContext(), EventType.Click_Main_Search);
            }
        });
    }

    @Override
    protected String getPageTitle() {
        // Uses the class's simple name as the page title.
        return HomeSearchFragment.class.getSimpleName();
    }
}
