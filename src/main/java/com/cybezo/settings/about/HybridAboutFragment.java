package com.cybezo.settings.about;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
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
import com.cybezo.base.Config;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.ImageCacheManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.service.security.lock.LockManager;
import com.cybezo.settings.FeedbackActivity;
import com.cybezo.update.CybezoUpdateListener;
import com.cybezo.update.UpdateManager;
import com.cybezo.webframe.CommonWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HybridAboutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Label that updateListener rewrites with the latest-version or update-found text.
     */
    TextView currentVersionView;
    /**
     * True only until the first update result or the first tap on the check row, whichever comes
     * first. While it is true, a result is handled as the automatic check; after that, every
     * result is handled as user-triggered.
     */
    boolean checkingUpdate = true;
    /**
     * Stays null if the package lookup fails, in which case the title reads "V null".
     */
    private String versionName;
    private ImageView logoView;


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are dropped; the next line
        // sets match-parent in both directions instead.
        View view = inflater.inflate(R.layout.setting_about_hybrid_fragment, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String pkName = getActivity().getPackageName();
        try {
            // Looks up the app's own package. A NameNotFoundException is only logged, and the code
            // carries on with versionName unset.
            versionName = getActivity().getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView title = (TextView) view.findViewById(R.id.version);
        StringBuilder stringBuilder = new StringBuilder();
        // For example, versionName "2.3.1" on a debuggable build gives "V 2.3.1(debug)".
        stringBuilder.append("V ").append(versionName);
        // Any exception from the debuggable check is swallowed, so the suffix is simply left off.
        try {
            if (SystemHelper.isDebuggable(getContext())) {
                stringBuilder.append("(debug)");
            }
        } catch (Exception ignored) {
        }
        title.setText(stringBuilder.toString());
        currentVersionView = (TextView) view.findViewById(R.id.current_version);
        // Every clickable row sends its click to onClick, which dispatches on the view id.
        view.findViewById(R.id.lin_check_update).setOnClickListener(this);
        view.findViewById(R.id.lin_support_phone).setOnClickListener(this);
        view.findViewById(R.id.lin_support_qq).setOnClickListener(this);
        view.findViewById(R.id.ll_server).setOnClickListener(this);
        view.findViewById(R.id.ll_privacy).setOnClickListener(this);
        view.findViewById(R.id.ll_download).setOnClickListener(this);
        view.findViewById(R.id.ll_license).setOnClickListener(this);
        view.findViewById(R.id.btnFeedback).setOnClickListener(this);
        TextView txt = (TextView) view.findViewById(R.id.copyright);

        txt.setText(getString(R.string.company_name) + getString(R.string.copyright_spacing) + getString(R.string.all_right_reserved));
        logoView = view.findViewById(R.id.loginlogo);
        // Loads the logo URL from the hybrid config into the header image, fitted and centred.
        ImageCacheManager
                .getInstance()
                .displayImage(getContext(), logoView, AppDataCache.getHybridConfig().logo, DisplayImageOptions.newBuilder().scaleType(ImageView.ScaleType.FIT_CENTER).build());
        return view;
    }


    @Override
    public void onLoadData(boolean firstLoad, Bundle savedInstanceState) {
        super.onLoadData(firstLoad, savedInstanceState);
        // Only the first load starts the automatic check. Later loads leave checkingUpdate alone
        // until the user taps the check row.
        if (firstLoad) {
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    UpdateManager.getInstance(getActivity()).requestUpdate(updateListener);
                }
            }, 300L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still held by the fragment manager when the fragment is
        // destroyed.
        LoadingBuilder.dismiss(getSupportFragmentManager());
    }

    /**
     * The result is handed to the UI thread before any view is touched. It is dropped entirely
     * when the activity is gone or finishing.
     */
    CybezoUpdateListener updateListener = new CybezoUpdateListener() {
        @Override
        public void onUpdateResult(final int result, final UpdateResponse updateResponse) {
            final FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // User-triggered check: result 1 means the app is current and shows a
                        // toast. Any other value opens the new-version dialog even if that version
                        // was ignored earlier.
                        if (!checkingUpdate) {
                            if (result == 1) {
                                MessageToast.showText(getActivity(), getString(R.string.update_has_been_latest_version));
                            } else {
                                currentVersionView.setText(R.string.update_has_found);
                                CybezoRedirector.openNewVersionDialog(getActivity(), updateResponse);
                            }
                        } else {
                            // Automatic check: only the label changes for result 1. For a newer
                            // version, the dialog is skipped when SettingProvider marks that
                            // version as ignored.
                            if (result == 1) {
                                currentVersionView.setText(R.string.update_has_been_latest_version);
                            } else {
                                currentVersionView.setText(R.string.update_has_found);
                                final FragmentActivity activity = getActivity();
                                boolean isIgnored = SettingProvider.isIgnored(updateResponse.new_version);
                                if (!isIgnored)
                                    CybezoRedirector.openNewVersionDialog(activity, updateResponse);
                            }
                        }
                        // Cleared after every result, so each later result is handled as
                        // user-triggered.
                        checkingUpdate = false;
                    }
                });
            }
        }
    };

    @Override
    protected String getPageTitle() {
        // Class.toString() includes the "class " prefix, giving "class
        // com.cybezo.settings.about.HybridAboutFragment".
        return HybridAboutFragment.class.toString();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_check_update:
                // Cleared before the request so its result is treated as user-triggered: a toast
                // if current, otherwise a dialog that ignores the ignore list.
                checkingUpdate = false;
                UpdateManager.getInstance(getActivity()).requestUpdate(updateListener);
                break;
            case R.id.lin_support_phone: {
                // Dashes are stripped before dialling, so "400-123-4567" becomes "4001234567".
                String phone = getString(R.string.phone_server).replace("-", "");
                // Asks LockManager to skip its lock once for this activity's class before the
                // dialer is opened.
                LockManager.getInstance().skipLockOnce(getActivity().getClass());
                ThirdPartyRedirect.dialPhone(this, phone);
                break;
            }
            case R.id.lin_support_qq: {
                try {
                    String url = "https://ykf-webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=app&urlTitle=app&customFiled=";
                    String model = Build.MODEL;
                    String userId = String.valueOf(AppDataCache.getUserInfo().getId());
                    // Builds the JSON by concatenation, with the user id as an unquoted number.
                    // For example, id 42, model "M1" and version "2.3.1" give
                    // {"yfy_user_id":42,"yfy_device_type":"app","yfy_param1":"M1","yfy_param2":"Android","yfy_param3":"v2.3.1"}.
                    String customFiled = "{\"yfy_user_id\":" + userId + ",\"yfy_device_type\":\"app\",\"yfy_param1\":\"" + model + "\",\"yfy_param2\":\"Android\",\"yfy_param3\":\"v" + SystemHelper.getVersionName(getContext()) + "\"}";
                    // Encoded because it is appended as the last query value: quotes become %22
                    // and spaces become '+'. The catch only satisfies the checked exception, since
                    // every Java platform must support UTF-8.
                    customFiled = URLEncoder.encode(customFiled, "utf-8");
                    url += customFiled;
                    CommonWebActivity.start(getActivity(), getString(R.string.contact_online), url, 0);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.ll_download:
                QCodeDownloadActivity.start(getActivity());
                break;
            case R.id.ll_license: {
                final String licenseUrl = "https://www.vendor.example/home/gongshangyingyezhizhao";
                CommonWebActivity.start(getActivity(), getString(R.string.app_license),
                        licenseUrl, 0);
            }
            break;
            case R.id.ll_privacy: {
                String url = null;
                try {
                    // If Config throws, the exception is logged and no page opens; the
                    // terms-of-service case below behaves the same way.
                    url = Config.getInstance().getMobileServiceUrl();
                    CommonWebActivity.start(getActivity(), getString(R.string.privacy_policy),
                            url, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.ll_server: {
                String url = null;
                try {
                    url = Config.getInstance().getServiceUrl();
                    CommonWebActivity.start(getActivity(), getString(R.string.terms_of_service),
                            url, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.btnFeedback:
                FeedbackActivity.startFeedback(getActivity());
                break;
            default:
                break;
        }
    }

}
