package com.cybezo.router;

import android.os.Bundle;

import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.NetworkManager;

/**
 * Entry of home-screen shortcuts and of the update notification: hands the intent to
 * {@link RouterManager} and closes (a page without a view). When the target needs a signed-in
 * user and there is none, the route is kept and the app starts from the splash page; the login
 * takes the route once it has finished.
 */
public class RouterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RouterManager.isRoute(getIntent()) && RouterManager.needsSignIn(getIntent()) && !isSignedIn()) {
            RouterManager.setPendingRoute(getIntent());
            CybezoRedirector.openSplashPage(this);
        } else if (!RouterManager.isRoute(getIntent()) || !RouterManager.handleRoute(this)) {
            // Nowhere to go: the app as it is, or its start when it is not running.
            if (AppStateManager.hasActivityOfClass(MainActivity.class)) {
                CybezoRedirector.openMainPage(this);
            } else {
                CybezoRedirector.openSplashPage(this);
            }
        }
        finish();
    }

    /**
     * The splash page's rule for a session that may go on without signing in again.
     */
    private boolean isSignedIn() {
        return NetworkManager.hasAuthToken()
                && (SettingProvider.isKeepLoginInState() || AppStateManager.hasActivityOfClass(MainActivity.class));
    }

    @Override
    public String getPageName() {
        return RouterActivity.class.getSimpleName();
    }
}
