/*
 * Builds a login screen from the cached hybrid config: a product name picked by locale country, a
 * logo from the config, a login button and a button to switch config. The fragment is itself the
 * one click listener for the login button, the change button and the debug environment label, and
 * onClick dispatches on the view id. Views are only inflated in createContentView and wired in
 * onViewCreated. onResume refreshes the environment label with the current hosts, and a successful
 * login result either consumes a pending route or forwards the activity's original intent before
 * finishing.
 */
package com.cybezo.login.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.AppDebug;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.ImageCacheManager;
import com.cybezo.login.HybridConfigActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.router.RouterManager;
import com.cybezo.login.WebPageLoadActivity;
import com.google.gson.Gson;

public class HybridLoginFragment extends BaseFragment implements View.OnClickListener {


    private TextView currentEnvView = null;
    private ImageView logoView = null;
    private ImageView changeButton = null;


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Only inflates here; all lookups and listeners are set up in onViewCreated through
        // initViews.
        return inflater.inflate(R.layout.login_hybrid_fragment, null);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        {
            // Logs the whole hybrid config as JSON each time the views are built.
            Logger.log((Object) new Gson().toJson(AppDataCache.getHybridConfig()));
        }
        // Not null-checked, so the layout must contain tvCompanyName, as it must btnLogin and
        // btnChange.
        TextView companyName = (TextView) view.findViewById(R.id.tvCompanyName);

        view.findViewById(R.id.btnLogin).setOnClickListener(this);
        currentEnvView = view.findViewById(R.id.tv_current_env);
        if (currentEnvView != null) {
            if (AppDebug.isRelease()) {
                currentEnvView.setVisibility(View.GONE);
            } else {
                currentEnvView.setVisibility(View.VISIBLE);
                // The label shares the fragment's onClick only in non-release builds; in release
                // builds it is hidden and has no listener.
                currentEnvView.setOnClickListener(this);
            }
        }
        // The choice goes by country code only. A zh_TW locale gives product_name_zh_tw, and any
        // other country, including a locale with no country (empty string), gives product_name_en.
        if (AppDataCache.getLocale().getCountry().equals("CN")) {
            companyName.setText(AppDataCache.getHybridConfig().product_name_zh_cn);
        } else if (AppDataCache.getLocale().getCountry().equals("TW")) {
            companyName.setText(AppDataCache.getHybridConfig().product_name_zh_tw);
        } else {
            companyName.setText(AppDataCache.getHybridConfig().product_name_en);
        }
        logoView = (ImageView) view.findViewById(R.id.ivLogo);
        // The config's logo value is handed to the image cache and shown with FIT_CENTER.
        ImageCacheManager.getInstance().displayImage(getContext(), logoView, AppDataCache.getHybridConfig().logo,
                DisplayImageOptions.newBuilder()
                        .scaleType(ImageView.ScaleType.FIT_CENTER)
                        .build());

        changeButton = view.findViewById(R.id.btnChange);
        changeButton.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume so the label matches the host chosen on the environment
        // selection screen.
        if (currentEnvView != null && !AppDebug.isRelease()) {
            String host = ServiceConfig.getHost();
            String apiHost = ServiceConfig.getApiHost();
            currentEnvView.setText("当前环境:" + host + "  " + apiHost);
        }
    }

    @Override
    protected String getPageTitle() {
        return HybridLoginFragment.class.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_LOGIN is acted on.
        if (resultCode == Activity.RESULT_OK) {
            FragmentActivity activity = getActivity();
            if (requestCode == WebPageLoadActivity.REQUEST_LOGIN) {
                if (activity != null) {
                    // If a pending route was handled, the activity only finishes; otherwise the
                    // launching intent goes to handleExternalIntent first, then the right-in
                    // transition plays.
                    if (RouterManager.handlePendingRoute(activity)) {
                        activity.supportFinishAfterTransition();
                    } else {
                        CybezoRedirector.handleExternalIntent(this, activity.getIntent());
                        CybezoAnimationUtils.transitionRightIn(activity);
                        activity.supportFinishAfterTransition();
                    }
                }
            }
        }
    }

    /**
     * Lint warns about switching on R.id values because they are not constants in library modules;
     * the warning is suppressed here.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                CybezoRedirector.openWebPageLoad(this);
                break;
            case R.id.btnChange:
                // The current activity's intent is passed on to the config screen, and the login
                // activity then finishes, so the config screen replaces it instead of stacking on
                // top.
                HybridConfigActivity.launch(activity, getActivity().getIntent());
                getActivity().finish();
                break;
            case R.id.tv_current_env:
                // Reachable only in non-release builds, because only then is this fragment set as
                // the label's listener.
                CybezoRedirector.openEnvSelect(activity);
                break;
        }
    }
}
