package com.cybezo.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.R;
import com.cybezo.base.BuildModeState;
import com.cybezo.base.Constants;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.login.product.CybezoLoginFragment;
import com.cybezo.login.product.HybridCustomLoginFragment;
import com.cybezo.login.product.HybridLoginFragment;
import com.cybezo.login.product.HybridNativeLoginFragment;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.HybridConfigResp;
import com.cybezo.net.NetworkException;

/**
 * The login page: hosts the login screen of the build mode. Hybrid builds sign in on the web page
 * of the chosen company server, or with account and password in the app when that server's plan
 * allows it (HybridConfig.is_original_login); a hybrid build without a chosen server goes to the
 * server choice first. Public and private builds use the vendor's web login, HYBRID_CUSTOM its
 * own branded one. The screens read the page's intent ("exception", an external launch to pass on
 * after signing in).
 */
@Route(path = "/login/activity/UserLoginActivity")
public class UserLoginActivity extends BaseActivity {
    private static final String TAG_LOGIN = "login_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.equals(Constants.buildMode, BuildModeState.modeHybrid) && AppDataCache.getHybridConfig() == null) {
            // The hybrid screens show the company's name and logo from its config.
            HybridConfigActivity.launch(this, getIntent());
            finish();
            return;
        }
        setContentView(R.layout.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated page keeps the restored screen instead of adding a second one.
        if (fm.findFragmentByTag(TAG_LOGIN) == null) {
            Fragment login = createLoginFragment();
            fm.beginTransaction().replace(R.id.container, login, TAG_LOGIN).commit();
            // The vendor's login screen shows the exception itself; the others get it told here.
            NetworkException exception = (NetworkException) getIntent().getSerializableExtra("exception");
            if (exception != null && !(login instanceof CybezoLoginFragment)) {
                MessageToast.showText(this, exception.getMessage());
            }
        }
    }

    private Fragment createLoginFragment() {
        String mode = Constants.buildMode;
        if (TextUtils.equals(mode, BuildModeState.modeHybrid)) {
            HybridConfigResp.HybridConfig config = AppDataCache.getHybridConfig();
            if (config != null && config.is_original_login) {
                return new HybridNativeLoginFragment();
            }
            return new HybridLoginFragment();
        } else if (TextUtils.equals(mode, BuildModeState.modeHybridCustom)) {
            return new HybridCustomLoginFragment();
        }
        return new CybezoLoginFragment();
    }

    @Override
    public String getPageName() {
        return UserLoginActivity.class.getSimpleName();
    }
}
