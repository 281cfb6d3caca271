package com.cybezo.file.search;

/**
 * File search scoped to the place in the arguments ("spaceLocation"): the current-folder tab of
 * SpaceSearchTabFragment, beside the all-files search.
 */
public class SpaceSearchFragment extends FileSearchFragment {

    @Override
    protected String getPageTitle() {
        // Distinct from the all-files tab, whose title keys its own offline registration.
        return SpaceSearchFragment.class.getSimpleName();
    }
}
