package com.cybezo.file.upload.external.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.creatfolder.FileLocationSelectDelegate;
import com.cybezo.file.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.model.space.SpaceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used save locations (ExtersionHistoryProcessor) as a list to pick one from, for a
 * page that creates or uploads without a given location. The first one is picked to begin with.
 */
public class RecentLocationFragment extends BaseFragment {
    private static final String ARG_CREATE_FOLDER = "create_folder";

    private final ListDelegationAdapter<SpaceLocation> adapter = new ListDelegationAdapter<>();
    private FileLocationSelectDelegate delegate;
    private TextView titleView;

    /**
     * @param createFolder a folder is to be created; otherwise a file is saved, which can't go to
     *                     a department's root
     */
    public static RecentLocationFragment newInstance(boolean createFolder) {
        RecentLocationFragment fragment = new RecentLocationFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CREATE_FOLDER, createFolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(getContext());
        titleView.setText(R.string.recent_use);
        titleView.setTextSize(13);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.apapter_item_subtitle));
        int padding = SystemHelper.dpToPx(getContext(), 16f);
        titleView.setPadding(padding, padding / 2, padding, padding / 2);
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        delegate = new FileLocationSelectDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<SpaceLocation>() {
            @Override
            public void onItemClick(View view, SpaceLocation location, int position) {
                delegate.setLocation(location);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.addDelegate(delegate);
        recyclerView.setAdapter(adapter);
        layout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadLocations();
        return layout;
    }

    private void loadLocations() {
        boolean createFolder = getArguments() == null || getArguments().getBoolean(ARG_CREATE_FOLDER, true);
        List<SpaceLocation> locations = new ArrayList<>();
        for (SpaceLocation location : ExtersionHistoryProcessor.getHistory(getContext())) {
            // Nothing can be put into the roots of the collaboration and external spaces, and
            // files not into a department's root.
            if (location.isInFolder() || location.isPersionalSpace()
                    || (createFolder && location.isDepartmentSpace())) {
                locations.add(location);
            }
        }
        adapter.setItems(locations);
        if (delegate.getLocation() == null || !locations.contains(delegate.getLocation())) {
            delegate.setLocation(locations.isEmpty() ? null : locations.get(0));
        }
        adapter.notifyDataSetChanged();
        titleView.setVisibility(locations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The picked location; null when there is none.
     */
    @Nullable
    public SpaceLocation getSelectedLocation() {
        return delegate != null ? delegate.getLocation() : null;
    }

    /**
     * Forgets a location that turned out not to be usable and picks the next one.
     */
    public void removeLocation(SpaceLocation location) {
        ExtersionHistoryProcessor.removeHistory(getContext(), location);
        if (delegate != null) {
            if (location != null && location.equals(delegate.getLocation())) {
                delegate.setLocation(null);
            }
            loadLocations();
        }
    }

    @Override
    protected String getPageTitle() {
        return RecentLocationFragment.class.getSimpleName();
    }
}
