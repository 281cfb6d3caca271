/*
 * Drives a native username and password login screen: initViews binds the inputs and builds a
 * clickable agreement line, onClick checks the input before calling login, and login runs its
 * network steps on an IO thread. Login first posts the RSA-encrypted credentials and stores the
 * returned auth token. It then uses that token to fetch account info and enterprise settings, and
 * caches both. On success the host activity's intent goes to CybezoRedirector and the activity
 * finishes; any failure is wrapped in a NetworkException for handleException. onActivityResult
 * finishes the host in a similar way after a web login returns.
 */
package com.cybezo.login.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.common.logger.Logger;
import com.cybezo.login.HybridConfigActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.router.RouterManager;
import com.cybezo.service.msg.MsgService;
import com.cybezo.storage.StorageProvider;
import com.cybezo.webframe.CommonWebActivity;
import com.cybezo.widget.view.ClearEditText;
import com.cybezo.login.WebPageLoadActivity;
import com.google.gson.Gson;
import com.rxjava.rxlife.RxLife;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能： 客户端混合登录
 */
public class HybridNativeLoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * View references are assigned in initViews; onClick and login read the two inputs and the
     * checkbox, so they must not run before onViewCreated.
     */
    private TextView loginButton = null;
    private ImageView changeButton = null;
    private TextView forgotPasswordView = null;
    private ClearEditText userNameInput = null;
    private ClearEditText passwordInput = null;
    private CheckBox serverCheckBox = null;
    private TextView serverText = null;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_hybrid_native_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        Logger.log(new Gson().toJson(AppDataCache.getHybridConfig()));
        TextView companyNameView = (TextView) view.findViewById(R.id.tvCompanyName);
        view.findViewById(R.id.btnLogin).setOnClickListener(this);
        userNameInput = (ClearEditText) view.findViewById(R.id.etUserName);
        passwordInput = (ClearEditText) view.findViewById(R.id.etPassword);
        serverCheckBox = (CheckBox) view.findViewById(R.id.ckServer);
        serverCheckBox.setOnCheckedChangeListener(this);
        serverText = (TextView) view.findViewById(R.id.tvServer);
        // The product name is picked by locale country: "CN" gives product_name_zh_cn, "TW" gives
        // product_name_zh_tw, and any other country, for example "HK" or "US", falls back to
        // product_name_en.
        if (AppDataCache.getLocale().getCountry().equals("CN")) {
            companyNameView.setText(AppDataCache.getHybridConfig().product_name_zh_cn);
        } else if (AppDataCache.getLocale().getCountry().equals("TW")) {
            companyNameView.setText(AppDataCache.getHybridConfig().product_name_zh_tw);
        } else {
            companyNameView.setText(AppDataCache.getHybridConfig().product_name_en);
        }
        changeButton = (ImageView) view.findViewById(R.id.btnChange);
        changeButton.setOnClickListener(this);
        loginButton = (TextView) view.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        forgotPasswordView = (TextView) view.findViewById(R.id.tvForgotPassword);
        forgotPasswordView.setOnClickListener(this);
        // Span offsets come from the summed part lengths: with parts of 14, 10, 1 and 12 chars,
        // the first title spans [14, 24) and the second spans [25, 37).
        SpannableStringBuilder style = new SpannableStringBuilder();
        String part1 = "点击登录即代表你已阅读并同意";
        String part2 = "《示例网盘服务条款》";
        String part3 = "、";
        String part4 = "《示例网盘服务等级协议》";
        style.append(part1);
        style.append(part2);
        style.append(part3);
        style.append(part4);
        ForegroundColorSpan serverSpan = new ForegroundColorSpan(getResources().getColor(R.color.button_blue));
        style.setSpan(serverSpan, part1.length(), part1.length() + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Index 0 opens the terms-of-service page; index 1 below opens the service-level page. The
        // colour span and the click span share the same range, so the highlighted text is the part
        // that can be clicked.
        style.setSpan(new LoginClickableSpan(0), part1.length(), part1.length() + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_blue)), part1.length() + part2.length() + part3.length(), part1.length() + part2.length() + part3.length() + part4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new LoginClickableSpan(1), part1.length() + part2.length() + part3.length(), part1.length() + part2.length() + part3.length() + part4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serverText.setText(style);
        // Without LinkMovementMethod the TextView does not send taps to its ClickableSpans, and
        // the links would not respond.
        serverText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected String getPageTitle() {
        // Class.toString prefixes "class ", giving "class
        // com.cybezo.login.product.HybridNativeLoginFragment".
        return HybridNativeLoginFragment.class.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the WebPageLoadActivity login request is handled; other
        // results and request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == WebPageLoadActivity.REQUEST_LOGIN) {
            FragmentActivity fragmentActivity = getActivity();
            // getActivity can be null once the fragment is detached, so the whole finish path is
            // skipped in that case.
            if (fragmentActivity != null) {
                // If RouterManager handles a pending route, the activity just finishes; otherwise
                // the launch intent goes to CybezoRedirector first and a right-in transition is
                // applied before finishing.
                boolean success = RouterManager.handleRoute(fragmentActivity);
                if (success) {
                    fragmentActivity.supportFinishAfterTransition();
                } else {
                    CybezoRedirector.handleExternalIntent(this, fragmentActivity.getIntent());
                    CybezoAnimationUtils.transitionRightIn(fragmentActivity);
                    fragmentActivity.supportFinishAfterTransition();
                }
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChange:
                // The current launch intent is passed on to the config screen before this activity
                // finishes, so the config screen receives it.
                HybridConfigActivity.launch(activity, getActivity().getIntent());
                getActivity().finish();
                break;
            case R.id.btnLogin:
                //Step1.客户端登陆，获取登陆 token
                String username = userNameInput.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    MessageToast.showResText(getActivity(), R.string.hybrid_username_hint);
                    return;
                }
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    MessageToast.showResText(getActivity(), R.string.hybrid_password_hint);
                    return;
                }
                if (!serverCheckBox.isChecked()) {
                    MessageToast.showText(getActivity(), "请先阅读并同意示例网盘服务协议");
                    return;
                }
                login();
                break;
            case R.id.tvForgotPassword:
                // The forgot-password view opens the environment selection screen through
                // CybezoRedirector.
                CybezoRedirector.openEnvSelect(activity);
                break;
            default:
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void login() {
        // The loading dialog cannot be cancelled by the user, so every result path of the
        // subscription below dismisses it explicitly.
        LoadingBuilder.builder().message("登录中...").cancelable(false).cancelOnTouchOutside(false).build().show(getSupportFragmentManager());
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            Map<String, String> map = new HashMap<>();
            map.put("login", userNameInput.getText().toString());
            map.put("password", passwordInput.getText().toString());
            // The map is serialized as {"login": ..., "password": ...} and RSA-encrypted, and the
            // request sends only that ciphertext.
            String loginData = LoginCryptUtil.encrypt(map);
            DataTypes.LoginResponse response = NetEngine.request(UserApi.loginApp(loginData)).fetchSync();
            e.onNext(response);
        }).flatMap(loginResponse -> {
            DataTypes.LoginResponse response = (DataTypes.LoginResponse) loginResponse;

            // A login counts as successful only when the response exists, its success flag is set
            // and auth_token is non-empty; any other response becomes Observable.just(false).
            if (response != null && response.success && !TextUtils.isEmpty(response.auth_token)) {
                // The token is set on NetworkManager before the step-two requests run, because
                // those requests need it.
                NetworkManager.setAuthToken(response.auth_token);
                SettingProvider.setAuthToken(response.auth_token, response.refresh_token, response.expires_at);
                return Observable.create((ObservableOnSubscribe<Boolean>) e -> {
                    // Step2.客户端获取用户信息时，需要带上登录获取到 auth token
                    UserInfo accountInfoResponse = NetEngine.request(UserApi.getAccountInfo()).fetchSync();
                    AppDataCache.setUserInfo(accountInfoResponse);
                    Logger.log(new Gson().toJson(accountInfoResponse));
                    DataTypes.EnterpriseSettingsBundle enterpriseSettingsBundle = NetEngine.request(EnterpriseApi.getEnterpriseSettings()).fetchSync();
                    AppDataCache.setEnterpriseSettings(enterpriseSettingsBundle);
                    ((MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation()).updateUnreadCount(accountInfoResponse.getUnread_message_count());
                    // The saved login identifier is the phone number when the account logged in by
                    // phone, and the email otherwise.
                    StorageProvider.get("app_config").put("login", accountInfoResponse.isLoginByPhone() ? accountInfoResponse.getPhone() : accountInfoResponse.getEmail());
                    e.onNext(true);
                });
            } else {
                return Observable.just(false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(RxLife.as(this)).subscribe(onLoginSuccess -> {
            // A false result means the server rejected the credentials, so the user sees the
            // invalid-login message and the dialog closes while the screen stays open.
            if (!Boolean.TRUE.equals(onLoginSuccess)) {
                MessageToast.showResText(getActivity(), R.string.invalid_login_info);
                LoadingBuilder.dismiss(getSupportFragmentManager());
                return;
            }
            // The overridePendingTransition call after supportFinishAfterTransition sets the slide
            // animation for leaving this screen.
            CybezoRedirector.handleExternalIntent(this, getActivity().getIntent());
            getActivity().supportFinishAfterTransition();
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            LoadingBuilder.dismiss(getSupportFragmentManager());
        }, onLoginFailure -> {
            Logger.log(onLoginFailure.getMessage());
            // Every failure, whatever its cause, is reported as invalid login info, told with the
            // server's reason when the failure carries one.
            String reason = onLoginFailure instanceof NetworkException ? onLoginFailure.getMessage() : null;
            NetworkException exception = new NetworkException(NetworkException.NetExcep.invalid_login_info, 0,
                    TextUtils.isEmpty(reason) ? getString(R.string.invalid_login_info) : reason, null, onLoginFailure);
            onLoginFailure.fillInStackTrace();
            handleException(exception);
            LoadingBuilder.dismiss(getSupportFragmentManager());
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Each instance opens one in-app web page chosen by type: 0 gives the terms of service, and
     * any other value gives the service-level agreement.
     */
    class LoginClickableSpan extends ClickableSpan {
        private int type;

        public LoginClickableSpan(int type) {
            this.type = type;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (type == 0) {
                CommonWebActivity.start(getActivity(), getString(R.string.terms_of_service), "https://www.docs.example/home/service", 0);
            } else {
                CommonWebActivity.start(getActivity(), "示例网盘服务等级协议", "https://www.docs.example/home/service_sla", 0);
            }
        }
    }
}
