/*
 * Hosts the about screen: onCreate adds one about fragment, picked by createAboutFragment, into
 * the R.id.content container, and initActionContent titles the action bar with the about string. A
 * share dialog can be built that offers the server's mobile download link and reports back through
 * this activity as its page interface.
 */
package com.cybezo.settings.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.net.serverconfig.ServiceConfig;

public class AboutActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment is added on every onCreate call; commit schedules the transaction rather
        // than running it immediately.
        getSupportFragmentManager().beginTransaction().add(R.id.content, createAboutFragment()).commit();
    }

    protected BaseFragment createAboutFragment() {
        // Both comparisons are between string literals: the first is always false and the second
        // always true, so HybridAboutFragment is returned. Subclasses can override this method to
        // pick another page.
        if (TextUtils.equals("HYBRID_CUSTOM", "HYBRID")) {
            return new EnterpriseAboutFragment();
        } else if (TextUtils.equals("HYBRID", "HYBRID")) {
            return new HybridAboutFragment();
        } else {
            return new CybezoAboutFragment();
        }
    }

    @Override
    public String getPageName() {
        return AboutActivity.class.toString();
    }

    private void onShareActionClick(View v, ActionIconBeen iconBeen) {
        showShareDialog();
    }

    @Override
    public boolean initActionContent() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.about), true);
        return true;
    }

    private void showShareDialog() {
        DownloadShareDialog shareDialog = new DownloadShareDialog(getContext());
        shareDialog.setImpl(this);
        // The link is the API host string with mobile appended directly, with no separator added
        // here.
        shareDialog.setDownloadUrl(ServiceConfig.getApiHost() + "mobile");
        shareDialog.show(getBaseActivity(), "download");
    }

}
