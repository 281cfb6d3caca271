/*
 * Container for member search that shows one tab with the tab strip hidden. newInstance puts both
 * parameter objects into the arguments under the keys the child search pages read, and onCreate
 * reads them back. addTabItems adds the selectable or the plain search fragment and hands it the
 * same bundle, and getSearchKey chooses the hint text from the requested kinds.
 */
package com.cybezo.search.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.widget.addmember.ContactSelectParams;
import com.cybezo.service.search.BaseSearchTableFragment;

/**
 * Description：所有成员搜索
 */

public class ContactSearchTabFragment extends BaseSearchTableFragment {
    private static final String CONTACT_TAGS_TAG = "contactTags";
    private ContactSearchParams searchParams;
    private ContactSelectParams selectParams;

    public static Fragment newInstance(ContactSearchParams searchParams, ContactSelectParams selectParams) {
        ContactSearchTabFragment fragment = new ContactSearchTabFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("ContactType", searchParams);
        arg.putSerializable("contact_select_params", selectParams);
        fragment.setArguments(arg);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchParams = (ContactSearchParams) bundle.getSerializable("ContactType");
            selectParams = (ContactSelectParams) bundle.getSerializable("contact_select_params");
        }

    }

    @Override
    protected String getSearchKey() {
        // Groups alone give the search_groups hint and departments alone give search_departments.
        // Any other mix uses the custom hint, or search_colleagues when that is empty; for example
        // contacts plus groups with no hint gives search_colleagues.
        if (searchParams.contaGroup() && !searchParams.containDepartment() && !searchParams.containContact()) {
            return getString(R.string.search_groups);
        }
        if (!searchParams.contaGroup() && searchParams.containDepartment() && !searchParams.containContact()) {
            return getString(R.string.search_departments);
        }
        if (TextUtils.isEmpty(searchParams.getSearchHintText())) {
            return getString(R.string.search_colleagues);
        }
        return searchParams.getSearchHintText();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View root = super.createContentView(inflater, savedInstanceState);
        root.setBackgroundResource(R.color.page_background_default);
        // There is only ever one tab, so the tab strip is hidden.
        setTabLayoutVisible(false);
        return root;
    }

    @Override
    protected void addTabItems() {
        Bundle bundle = getArguments();
        // When searchParams is null or not selectable, the plain ContactSearchFragment is used.
        if (searchParams != null && searchParams.isSelectable()) {
            // The same arguments bundle is passed on, so the child reads the same
            // ContactSearchParams and ContactSelectParams under the same keys.
            this.addTab(getString(R.string.colleague), CONTACT_TAGS_TAG, SelectableContactSearchFragment.class, bundle, true);
        } else {
            this.addTab(getString(R.string.colleague), CONTACT_TAGS_TAG, ContactSearchFragment.class, bundle, true);
        }
    }

    @Override
    public boolean isPageAlive() {
        return false;
    }

    @Override
    protected String getPageTitle() {
        return ContactSearchTabFragment.class.toString();
    }

}
