package com.cybezo.service.security.realname;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.api.UserApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.R;

/**
 * The verification itself: first the mobile number is confirmed with an SMS code (the child
 * MobileNumberVerifyFragment), then name and ID card number are sent with it to the server, which
 * checks the three together. The status the server answers is kept on the signed-in user.
 */
public class RealNameVerifyFragment extends BaseFragment {
    private static final String KEY_PHONE = "verified_phone";

    private View mobileArea;
    private View identityArea;
    private EditText nameInput;
    private EditText numberInput;
    private TextView phoneView;
    /**
     * The number whose SMS code was checked; null until then.
     */
    private String verifiedPhone;

    @Override
    protected String getPageTitle() {
        return RealNameVerifyFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            verifiedPhone = savedInstanceState.getString(KEY_PHONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(KEY_PHONE, verifiedPhone);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_realname_verify, null);
        mobileArea = root.findViewById(R.id.layout_mobile_container);
        identityArea = root.findViewById(R.id.layout_identity);
        nameInput = (EditText) root.findViewById(R.id.et_identity_name);
        numberInput = (EditText) root.findViewById(R.id.et_identity_number);
        phoneView = (TextView) root.findViewById(R.id.tv_verified_phone);
        root.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        if (getChildFragmentManager().findFragmentById(R.id.layout_mobile_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_mobile_container, new MobileNumberVerifyFragment())
                    .commitNowAllowingStateLoss();
        }
        showStep();
        return root;
    }

    /**
     * Called by the child page once the SMS code of phone was accepted.
     */
    public void onMobileNumberVerified(String phone) {
        verifiedPhone = phone;
        showStep();
    }

    private void showStep() {
        boolean phoneDone = !TextUtils.isEmpty(verifiedPhone);
        mobileArea.setVisibility(phoneDone ? View.GONE : View.VISIBLE);
        identityArea.setVisibility(phoneDone ? View.VISIBLE : View.GONE);
        if (phoneDone) {
            phoneView.setText(verifiedPhone);
        }
    }

    /**
     * A mainland ID card number: 15 digits, or 17 digits and a final digit or X.
     */
    static boolean isIdCardNumber(String number) {
        return number.matches("\\d{15}") || number.matches("\\d{17}[\\dXx]");
    }

    private void submit() {
        final String name = nameInput.getText().toString().trim();
        final String number = numberInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            MessageToast.showText(getContext(), getString(R.string.real_name_input_name));
            return;
        }
        if (!isIdCardNumber(number)) {
            MessageToast.showText(getContext(), getString(R.string.real_name_invalid_id_number));
            return;
        }
        LoadingBuilder.builder()
                .message(getString(R.string.please_wait_with_ending))
                .cancelable(false)
                .build()
                .show(getSupportFragmentManager());
        NetEngine.request(UserApi.verifyIdCardThreeFactor(name, number, verifiedPhone))
                .enqueue(new NetCallBack<DataTypes.UserIdentityResponse>() {
                    @Override
                    public void onSuccess(DataTypes.UserIdentityResponse response) {
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                        onVerified(response.real_name_identity_status);
                    }

                    @Override
                    public void onError(Exception e) {
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                        handleException(e);
                    }
                });
    }

    /**
     * Keeps the answered status on the user, tells it, and closes the verification.
     */
    private void onVerified(String status) {
        UserInfo user = AppDataCache.getUserInfo();
        if (user != null && !TextUtils.isEmpty(status)) {
            user.setEnterprise_admin_user_real_name_identity_status(status);
            AppDataCache.setUserInfo(user);
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (IdentityStatus.success_to_verify.name().equals(status)) {
            MessageToast.showText(activity, getString(R.string.real_name_verify_success));
        } else if (IdentityStatus.in_verification.name().equals(status)) {
            MessageToast.showText(activity, getString(R.string.real_name_verify_in_process));
        } else {
            MessageToast.showText(activity, getString(R.string.real_name_verify_failed));
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
