/*
 * Shows the pages held by the activity's ScanDataManager in a ViewPager, one child
 * ImagePreviewFragment per page, with a "current/total" label kept in step with the pager. The
 * activity must implement ScanDataInterface, because onCreate casts it and takes the manager from
 * it before any view is built. Each button acts on the pager's current item: rotate refreshes the
 * matching live page fragment in place, delete removes the page from the manager and rebuilds the
 * pager, and adjust and done hand the position or the interface on to the manager. Every button
 * checks the page count first, so nothing runs with no pages.
 */
package com.cybezo.cv.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.cv.model.ScanInfo;
import com.cybezo.scan.R;

/**
 * The pages taken so far, one at a time: turn, adjust the corners of, or delete the page shown,
 * or make the document of all pages.
 */
public class ScanPreviewFragment extends BaseScanFragment {
    private ViewPager viewPager;
    private TextView pageIndexView;
    private PagerAdapter adapter;
    private ScanDataInterface dataInterface;
    private ScanDataManager dataManager;

    /**
     * The starting page index travels in the arguments under "INDEX"; an out-of-range value is
     * clamped when the view is built.
     */
    public static Fragment newInstance(int position) {
        ScanPreviewFragment fragment = new ScanPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("INDEX", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the hosting activity does not implement ScanDataInterface.
        dataInterface = (ScanDataInterface) getActivity();
        dataManager = dataInterface.getScanDataManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scan_preview, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        pageIndexView = (TextView) root.findViewById(R.id.tv_page_index);
        // The child fragment manager owns the page fragments, which is the same manager findPage
        // searches.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A page is built from whatever ScanInfo sits at that position when the pager
                // asks, so it reflects the manager's current list.
                return ImagePreviewFragment.newInstance(dataManager.getScanInfo(position));
            }

            @Override
            public int getCount() {
                return dataManager.getPageCount();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // pages move when one is deleted, so every page is placed anew
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);
        // Keeps the label right when the user swipes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        // Clamp example: INDEX 5 with 3 pages gives min(5, 2) = 2; with 0 pages max(0, -1) = 0, so
        // item 0; false skips the scroll animation.
        int position = getArguments() == null ? 0 : getArguments().getInt("INDEX", 0);
        viewPager.setCurrentItem(Math.min(position, Math.max(0, dataManager.getPageCount() - 1)), false);
        // Set directly as well, so the label is right even when no page change is reported.
        updateIndex();

        root.findViewById(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateCurrent();
            }
        });
        root.findViewById(R.id.btn_adjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataManager.getPageCount() > 0) {
                    dataManager.showModify(viewPager.getCurrentItem());
                }
            }
        });
        root.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        root.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataManager.getPageCount() > 0) {
                    dataManager.createDocument(getContext(), dataInterface);
                }
            }
        });
        return root;
    }

    /**
     * Example: current item 0 of 3 pages shows "1/3"; with no pages the label is empty.
     */
    private void updateIndex() {
        int count = dataManager.getPageCount();
        pageIndexView.setText(count == 0 ? "" : (viewPager.getCurrentItem() + 1) + "/" + count);
    }

    /**
     * Matches by ScanInfo equality, which compares page ids; instanceof also skips null entries.
     * Returns null when the pager has not created, or has dropped, the fragment for that page.
     */
    private ImagePreviewFragment findPage(ScanInfo scanInfo) {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ImagePreviewFragment && scanInfo.equals(((ImagePreviewFragment) fragment).getScanInfo())) {
                return (ImagePreviewFragment) fragment;
            }
        }
        return null;
    }

    private void rotateCurrent() {
        if (dataManager.getPageCount() == 0) {
            return;
        }
        // Reads the page at the current item and lets the manager turn it.
        ScanInfo scanInfo = dataManager.getScanInfo(viewPager.getCurrentItem());
        dataManager.rotate(scanInfo);
        ImagePreviewFragment page = findPage(scanInfo);
        // Only a live page is refreshed; one without a fragment is built from the manager's data
        // when the pager next creates it.
        if (page != null) {
            page.refreshScanInfo(scanInfo);
        }
    }

    private void deleteCurrent() {
        if (dataManager.getPageCount() == 0) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // The page is removed first, so the count check below sees the list after deletion.
        dataManager.removeScanInfo(position);
        if (dataManager.getPageCount() == 0) {
            // nothing left to preview: back to the camera
            dataManager.goBack();
            return;
        }
        // With getItemPosition returning POSITION_NONE, every page fragment is recreated, so pages
        // after the deleted one shift down.
        adapter.notifyDataSetChanged();
        // Example: deleting index 2 of 3 leaves 2 pages and shows min(2, 1) = 1, the new last
        // page; deleting index 0 stays on 0, the former second page.
        viewPager.setCurrentItem(Math.min(position, dataManager.getPageCount() - 1), false);
        updateIndex();
    }
}
