/*
 * Hosts the company colleague list fragment in a single container layout. As the colleague search
 * manager, it turns search requests from that fragment into a search page whose results cannot be
 * picked.
 */
package com.cybezo.department.organization;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.contacts.departmentlist.CompanyColleagueFragment;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactType;

@Route(path = "/contacts/activity/ContactDepartmentListActivityV2")
public class ContactDepartmentListActivityV2 extends BaseActivity implements IColleagueSearchManageView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            CompanyColleagueFragment fragment = new CompanyColleagueFragment();
            // The launching intent's extras pass through unchanged as the fragment's arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public String getPageName() {
        return ContactDepartmentListActivityV2.class.getSimpleName();
    }

    @Override
    public void openColleagueSearch(ContactType type) {
        CybezoRedirector.openSearchColleague(this, ContactSearchParams.buildByType(type).setSelectable(false));
    }
}
