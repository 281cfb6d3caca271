/*
 * Shows a user's details in a MyUserInfoFragment hosted in R.id.page, built from the UserInfo
 * passed in the intent's "user" extra. onCreate reuses a fragment that the fragment manager
 * restored after recreation, and otherwise creates and attaches a new one. Both ways out, the
 * action bar home button and the back key, read the fragment's current UserInfo and store it in
 * AppDataCache before the screen closes.
 */
package com.cybezo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.contacts.detail.MyUserInfoFragment;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.UserInfo;

public class MyUserDetailActivity extends BaseActionBarActivity {

    /**
     * Holds the fragment in R.id.page, whether restored or newly created; the home and back
     * handlers read user info from it, and while it is null nothing is saved.
     */
    private MyUserInfoFragment userInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        // After recreation the fragment manager has already re-attached the old fragment, so it is
        // looked up instead of added twice; if the lookup returns null, the code falls through and
        // builds a new one.
        if (savedInstanceState != null) {
            userInfoFragment = (MyUserInfoFragment) getSupportFragmentManager().findFragmentById(R.id.page);
            if (userInfoFragment != null) {
                return;
            }
        }
        // The UserInfo is passed on unchanged under the same "user" key; if the extra is absent,
        // the fragment's arguments carry null.
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user");
        userInfoFragment = new MyUserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userInfo);
        userInfoFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Unless a restored fragment already exists, onCreate puts a fresh fragment into R.id.page
        // through replace.
        transaction.replace(R.id.page, userInfoFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button writes the fragment's user info to AppDataCache, as onBackPressed does,
        // and then calls finish() directly.
        if (itemId == android.R.id.home) {
            UserInfo userInfo = userInfoFragment != null ? userInfoFragment.getUserInfo() : null;
            if (userInfo != null) {
                AppDataCache.setUserInfo(userInfo);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Saves only when a fragment exists and returns non-null user info, so a null result
        // leaves the cached value untouched; saving comes before super.onBackPressed closes the
        // screen.
        if (userInfoFragment != null) {
            UserInfo userInfo = userInfoFragment.getUserInfo();
            if (userInfo != null) {
                AppDataCache.setUserInfo(userInfo);
            }
        }
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        // Class.toString yields "class " followed by the fully qualified name, unlike the simple
        // names the other two screens return.
        return MyUserDetailActivity.class.toString();
    }

    @Override
    public boolean initActionContent() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.userdetail), true);
        return true;
    }
}
