/*
 * Builds an about page that shows the installed version, opens web pages, feedback, the download
 * page, phone and online support from eight tappable rows, and checks for updates. One shared
 * updateListener handles two kinds of check: an automatic one started 300 ms after the first data
 * load and a manual one from the update row. The checkingUpdate flag tells them apart, and any
 * result clears it. Results are written into currentVersionView and may open the new-version
 * dialog.
 */
package com.cybezo.settings.about;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.Config;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.service.security.lock.LockManager;
import com.cybezo.settings.FeedbackActivity;
import com.cybezo.update.CybezoUpdateListener;
import com.cybezo.update.UpdateManager;
import com.cybezo.webframe.CommonWebActivity;
import com.garvonix.aop.annotation.MainThread;

import java.io.UnsupportedEncodingException;

public class CybezoAboutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in createContentView; the listener writes to it, so a result must not arrive before
     * the view exists.
     */
    TextView currentVersionView;
    /**
     * True until the first update result arrives or the user taps the check row; while true, a
     * result is handled as the quiet automatic check.
     */
    boolean checkingUpdate = true;
    /**
     * Stays null if the package lookup fails, and StringBuilder then appends the text null to the
     * label.
     */
    private String versionName;
    CybezoUpdateListener updateListener = new CybezoUpdateListener() {
        @Override
        @MainThread
        public void onUpdateResult(int code, final UpdateResponse response) {
            // Results can arrive after the fragment has left its activity; returning here keeps
            // getString and the views from being used then.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (!checkingUpdate) {
                // Manual check: code 1 means already up to date and is shown as a toast. Any other
                // code counts as a new version, and the dialog opens even for a version the user
                // chose to ignore.
                if (code == 1) {
                    MessageToast.showText(getActivity(), getString(R.string.update_has_been_latest_version));
                } else {
                    currentVersionView.setText(R.string.update_has_found);
                    CybezoRedirector.openNewVersionDialog(getActivity(), response);
                }
            } else {
                // Automatic check: the result goes only into the label, and the dialog is skipped
                // for an ignored version.
                if (code == 1) {
                    currentVersionView.setText(R.string.update_has_been_latest_version);
                } else {
                    currentVersionView.setText(R.string.update_has_found);
                    final FragmentActivity context = getActivity();
                    if (!SettingProvider.isIgnored(response.new_version)) {
                        CybezoRedirector.openNewVersionDialog(context, response);
                    }
                }
            }
            // Cleared after every result, so any later result takes the manual branch.
            checkingUpdate = false;
        }

    };


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.setting_about_fragment, null);
        // -1 is MATCH_PARENT for both width and height. The view was inflated without a parent, so
        // its params are set here.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                -1, -1));
        String packageName = getActivity().getPackageName();
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionText = (TextView) view.findViewById(R.id.version);
        StringBuilder sb = new StringBuilder();
        sb.append("V ");
        sb.append(versionName);
        try {
            // Any exception from the debuggable check is swallowed and the label simply lacks the
            // suffix; for example, version 3.2.0 on a debuggable build reads V 3.2.0(debug).
            if (SystemHelper.isDebuggable(getContext())) {
                sb.append("(debug)");
            }
        } catch (Exception ignore) {
        }
        versionText.setText(sb.toString());

        currentVersionView = (TextView) view.findViewById(R.id.current_version);
        view.findViewById(R.id.lin_check_update).setOnClickListener(this);
        view.findViewById(R.id.lin_support_phone).setOnClickListener(this);
        view.findViewById(R.id.lin_support_qq).setOnClickListener(this);
        view.findViewById(R.id.ll_server).setOnClickListener(this);
        view.findViewById(R.id.ll_privacy).setOnClickListener(this);
        view.findViewById(R.id.ll_download).setOnClickListener(this);
        view.findViewById(R.id.ll_license).setOnClickListener(this);
        view.findViewById(R.id.btnFeedback).setOnClickListener(this);
        TextView copyright = (TextView) view.findViewById(R.id.copyright);
        copyright.setText(getString(R.string.company_name) + getString(R.string.copyright_spacing) + getString(R.string.all_right_reserved));
        return view;
    }

    @Override
    public void onLoadData(boolean isFistLaunch, Bundle data) {
        super.onLoadData(isFistLaunch, data);
        // Only the first load starts the automatic check, so reloads do not query again; the
        // request runs 300 ms later through postDelayed2.
        if (isFistLaunch) {
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    UpdateManager.getInstance(getActivity()).requestUpdate(updateListener);
                }
            }, 300);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still held by the fragment manager when the page is
        // destroyed.
        LoadingBuilder.dismiss(getSupportFragmentManager());
    }

    @Override
    protected String getPageTitle() {
        return CybezoAboutFragment.class.toString();
    }

    /**
     * Resource ids may not be constants in library modules, so lint flags a switch on them; the
     * warning is suppressed here.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_license:
                CommonWebActivity.start(getActivity(), getString(R.string.app_license), "https://www.docvendor.example/home/gongshangyingyezhizhao", 0);
                break;
            case R.id.ll_privacy: {
                try {
                    // If the config lookup or the page start throws, the error is logged and the
                    // tap does nothing.
                    String url = Config.getInstance().getMobileServiceUrl();
                    CommonWebActivity.start(getActivity(), getString(R.string.privacy_policy), url, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.ll_server: {
                try {
                    String url = Config.getInstance().getServiceUrl();
                    CommonWebActivity.start(getActivity(), getString(R.string.terms_of_service), url, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.ll_download:
                QCodeDownloadActivity.start(getActivity());
                break;
            case R.id.btnFeedback:
                FeedbackActivity.startFeedback(getActivity());
                break;
            case R.id.lin_check_update:
                // Marks the check as manual before the request, so the result shows a toast or
                // opens the dialog.
                checkingUpdate = false;
                UpdateManager.getInstance(getActivity()).requestUpdate(updateListener);
                break;
            case R.id.lin_support_phone: {
                String service_num = getString(R.string.phone_server);
                // Dashes are stripped before dialing, so 12-34 becomes 1234. LockManager is then
                // asked to skip its lock once for this activity class before the dialer is opened.
                service_num = service_num.replace("-", "");
                LockManager.getInstance().skipLockOnce(getActivity().getClass());
                ThirdPartyRedirect.dialPhone(this, service_num);
                break;
            }
            case R.id.lin_support_qq: {
                try {
                    String userId = String.valueOf(AppDataCache.getUserInfo().getId());
                    // A JSON object is built by concatenation: the user id as an unquoted number,
                    // the device model, the platform and the app version prefixed with v. It is
                    // URL-encoded as UTF-8 and passed in the chat page query.
                    String param = "{\"yfy_user_id\":" + userId + ",\"yfy_device_type\":\"app\",\"yfy_param1\":\"" + android.os.Build.MODEL + "\",\"yfy_param2\":\"Android\",\"yfy_param3\":\"v" + SystemHelper.getVersionName(getContext()) + "\"}";
                    String customerParam = java.net.URLEncoder.encode(param, "utf-8");
                    String url = "https://ykf-webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=app&urlTitle=app&customFiled=" + customerParam;
                    CommonWebActivity.start(getActivity(), getString(R.string.contact_online), url, 0);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
