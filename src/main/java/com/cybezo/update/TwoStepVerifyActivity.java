package com.cybezo.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.CybezoApplication;
import com.cybezo.R;
import com.cybezo.api.SsoApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.DataTypes;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

/**
 * Tells the user that the enterprise requires two-step verification. With "isIn24Use" the
 * account may still be used for the day, so the notice only informs and closes. Otherwise the
 * account cannot go on without it: the notice stays until the server (user/check_two_step)
 * reports two-step verification as on, or the user signs out.
 * <p>
 * The page is only the host of the notice (a translucent activity) and closes with it.
 */
public class TwoStepVerifyActivity extends BaseActivity {
    private static final String TAG_DIALOG = "two_step_verification";

    private boolean isIn24Use;
    private int noticeSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isIn24Use = getIntent().getBooleanExtra("isIn24Use", false);
        showNotice();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brought to the front again (SINGLE_TOP / REORDER_TO_FRONT): the newer demand counts.
        setIntent(intent);
        isIn24Use = intent.getBooleanExtra("isIn24Use", false);
        showNotice();
    }

    private void showNotice() {
        // A dialog restored after recreation has lost its listeners, so it is replaced.
        final int seq = ++noticeSeq;
        DialogBuilder.dismissDialog(getSupportFragmentManager(), TAG_DIALOG);
        DialogBuilder builder = DialogBuilder.builder()
                .title(getString(isIn24Use ? R.string.dialog_two_step_verification_need : R.string.dialog_two_step_verification_force))
                .content(new DialogContent.TextTips(this).text(getString(isIn24Use
                        ? R.string.dialog_two_step_verification_need_details : R.string.dialog_two_step_verification_force_details)))
                .positiveText(getString(R.string.dialog_ok))
                .cancelable(isIn24Use)
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                            logout();
                        } else if (isIn24Use) {
                            dialog.dismiss();
                            finish();
                        } else {
                            checkTwoStepEnabled();
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only the day-long notice may be dismissed without an answer.
                        if (seq == noticeSeq && isIn24Use && !isFinishing()) {
                            finish();
                        }
                    }
                });
        if (!isIn24Use) {
            builder.negativeText(getString(R.string.logout));
        }
        builder.build().show(getSupportFragmentManager(), TAG_DIALOG);
    }

    /**
     * Asks the server whether two-step verification is on now; the notice closes only then.
     */
    private void checkTwoStepEnabled() {
        LoadingBuilder.builder().cancelable(false).build().show(getSupportFragmentManager());
        NetEngine.request(UserApi.checkTwoStep()).enqueue(new NetCallBack<DataTypes.CheckTwoStepResponse>() {
            @Override
            public void onSuccess(DataTypes.CheckTwoStepResponse response) {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                if (response != null && response.is_two_step_enabled) {
                    DialogBuilder.dismissDialog(getSupportFragmentManager(), TAG_DIALOG);
                    finish();
                } else {
                    MessageToast.showResText(TwoStepVerifyActivity.this, R.string.two_step_verification_not_enabled);
                }
            }

            @Override
            public void onError(Exception e) {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                handleException(e);
            }
        });
    }

    /**
     * Signs out as the profile page does: the server session ends (whether or not that request
     * succeeds, the local one is cleared) and the login page replaces the app's pages.
     */
    private void logout() {
        LoadingBuilder.builder().message(getString(R.string.exiting)).cancelable(false).build().show(getSupportFragmentManager());
        NetEngine.request(SsoApi.logout()).observe().observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                LoadingBuilder.dismiss(getSupportFragmentManager());
                NetworkManager.clearSession(TwoStepVerifyActivity.this);
                ImageLoaderHelper.clear();
                ((CybezoApplication) getApplication()).redirectToLogin();
                finish();
            }
        }).subscribe(new SimpleObserver());
    }

    @Override
    public void onBackPressed() {
        if (isIn24Use) {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return TwoStepVerifyActivity.class.getSimpleName();
    }
}
