package com.cybezo.service.security.realname;

import android.os.Bundle;
import android.view.View;

import com.cybezo.base.actionbar.ActionBarButtonClick;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.R;

/**
 * Real-name verification: the agreement first, then the verification pages in the same fragment
 * stack. RESULT_OK is set once the server took the verification.
 */
public class RealNameActivity extends BaseActionBarActivity implements FragmentStackManageInterface {

    private FragmentStackManager fragmentStackManager;

    @Override
    public String getPageName() {
        return RealNameActivity.class.getSimpleName();
    }

    @Override
    public boolean initActionContent() {
        UserInfo user = AppDataCache.getUserInfo();
        String title = getString(user != null && user.isPersonal_user()
                ? R.string.real_name_title_for_person : R.string.real_name_title_for_manager);
        ActionBarHelperNew.setupActionBar(this, title, true, new ActionBarButtonClick() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentStackManager = new FragmentStackManager(this, getSupportFragmentManager());
        setContentView(fragmentStackManager.createContainerView(RealNameActivity.class.getName()));
        if (savedInstanceState == null) {
            fragmentStackManager.openFragment(new FragmentIntent(RealNameVerifyAgreementFragment.class).noAnimation());
        } else {
            fragmentStackManager.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentStackManager.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!fragmentStackManager.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public FragmentStackManager getStackManager() {
        return fragmentStackManager;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
