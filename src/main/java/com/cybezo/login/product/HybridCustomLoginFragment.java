/*
 * Shows a login screen with a locale-specific logo loaded from the app's assets and a button that
 * opens the web page load screen. In non-release builds it also shows a tappable label with the
 * current host and API host, refreshed on every resume. A successful login result either consumes
 * a pending route or forwards the activity's original intent, and then the activity finishes.
 * showLogo can later replace the logo with a bitmap and resize its height to keep that bitmap's
 * aspect ratio.
 */
package com.cybezo.login.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.AssetUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.ImageCacheManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.router.RouterManager;
import com.cybezo.login.WebPageLoadActivity;

public class HybridCustomLoginFragment extends BaseFragment {

    /**
     * Set in createContentView and later reused by showLogo, so showLogo relies on the view having
     * been created.
     */
    ImageView logoView;
    private View loginButton;
    private TextView currentEnvView = null;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_hybrid_custom_fragment, null);
        loginButton = view.findViewById(R.id.login_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified this is needed because a bare this inside the anonymous listener
                // would be the listener itself.
                CybezoRedirector.openWebPageLoad(HybridCustomLoginFragment.this);
            }
        });

        logoView = (ImageView) view.findViewById(R.id.loginlogo);

        // The asset path is resolved from "loginlogo.png" plus the current locale's string form,
        // so each locale can ship its own logo file.
        ImageCacheManager.getInstance().displayAssetImage(getContext(), logoView,
                AssetUtils.resolveAssetPath(getContext(), "loginlogo.png",
                        SettingProvider.localeToString(AppDataCache.getLocale())),
                DisplayImageOptions.newBuilder()
                        .scaleType(ImageView.ScaleType.FIT_CENTER)
                        .build());

        currentEnvView = view.findViewById(R.id.tv_current_env);
        // Guarded because the layout may not contain the label.
        if (currentEnvView != null) {
            if (AppDebug.isRelease()) {
                currentEnvView.setVisibility(View.GONE);
            } else {
                currentEnvView.setVisibility(View.VISIBLE);
                currentEnvView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CybezoRedirector.openEnvSelect(activity);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (currentEnvView != null && !AppDebug.isRelease()) {
            String host = ServiceConfig.getHost();
            String apiHost = ServiceConfig.getApiHost();
            currentEnvView.setText("当前环境:" + host + "  " + apiHost);
        }
    }

    protected void showLogo(final Bitmap bitmap) {
        // Returns early once the fragment is detached or its activity is finishing, so no view
        // work is posted for a screen that is going away.
        if ((getActivity() == null) || getActivity().isFinishing()) {
            return;
        }
        // A null bitmap leaves the current logo unchanged.
        if (bitmap != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
                    if (layoutParams != null) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        // The height scales with the bitmap's ratio at a 200dp width, multiplying
                        // before the integer division. For example, a 400x100 bitmap where 200dp
                        // is 600px gives 600*100/400 = 150px.
                        layoutParams.height = SystemHelper.dpToPx(getContext(), 200.0F) * h / w;
                        // Changed layout params only take effect after a new layout pass.
                        logoView.requestLayout();
                    }
                    logoView.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    protected String getPageTitle() {
        // Class.toString() yields "class " followed by the fully qualified class name.
        return HybridCustomLoginFragment.class.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_LOGIN is handled; any other request code or result leaves
        // this screen as is.
        if (resultCode == Activity.RESULT_OK) {
            FragmentActivity activity = getActivity();
            if (requestCode == WebPageLoadActivity.REQUEST_LOGIN) {
                if (activity != null) {
                    // A pending route that was handled takes priority. Otherwise the launching
                    // intent is forwarded before the activity finishes with the right-in
                    // transition.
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

}
