package com.cybezo.contacts.departmentlist;

import android.os.Bundle;

import com.cybezo.base.fragmentstack.BaseStackFragment;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.department.organization.DepartmentMemberListFragment;

/**
 * The organization browser of the contacts: a fragment stack whose first page lists the
 * sub-departments and members of the department in the arguments ("department"; the user's root
 * department without it). Each sub-department opens as a further page; back goes up again.
 */
public class CompanyColleagueFragment extends BaseStackFragment {

    @Override
    public void onLoadData(boolean first, Bundle savedInstanceState) {
        super.onLoadData(first, savedInstanceState);
        // A restored stack brings its pages back itself.
        if (first && savedInstanceState == null) {
            getStackManager().openFragment(new FragmentIntent(DepartmentMemberListFragment.class)
                    .bundle(getArguments() != null ? new Bundle(getArguments()) : new Bundle())
                    .noAnimation());
        }
    }

    @Override
    public boolean isPageAlive() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return CompanyColleagueFragment.class.getSimpleName();
    }
}
