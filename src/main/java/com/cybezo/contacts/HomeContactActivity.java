/*
 * Hosts the contacts home screen in a single fragment container. On first creation it asks
 * HomeContactBaseFragment.createFragment for the variant that fits the current user. After
 * recreation it finds the existing fragment by tag and reuses it instead of adding another.
 */
package com.cybezo.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cybezo.R;
import com.cybezo.base.framework.BaseActivity;

public class HomeContactActivity extends BaseActivity {

    private HomeContactBaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup keeps a restored fragment, so recreation does not stack a second instance
        // in the container.
        fragment = (HomeContactBaseFragment) fm.findFragmentByTag("HomeContactBaseFragment");
        if (fragment == null) {
            fragment = HomeContactBaseFragment.createFragment(this);
            fm.beginTransaction().replace(R.id.container, fragment, "HomeContactBaseFragment").commit();
        }
    }

    @Override
    public String getPageName() {
        return HomeContactActivity.class.getSimpleName();
    }
}
