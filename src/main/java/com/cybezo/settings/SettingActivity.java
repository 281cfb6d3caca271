/*
 * Builds a settings screen whose switches read their starting state from SettingProvider and write
 * each change straight back to it. onCreate inflates the layout, binds the annotated fields
 * through ViewBinder, sets the initial switch states, then wires rows that open the language,
 * cache-clearing and lock-setting screens. The lock row and its hint follow one rule: when the
 * cached user info lacks screen-lock support and no lock is enabled or set locally, the row only
 * shows a toast and the hint is visible. Outside release builds a test area opens a dialog with
 * the stored push type and token.
 */
package com.cybezo.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.ConstValues;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.push.CybezoPush;
import com.cybezo.service.security.lock.LockManager;
import com.cybezo.storage.StorageProvider;
import com.cybezo.widget.switchbutton.SwitchButton;

public class SettingActivity extends BaseActionBarActivity {
    @ViewBind(id = R.id.sbPush)
    private SwitchButton sbPush;
    @ViewBind(id = R.id.lin_cache)
    private View areaCache;
    @ViewBind(id = R.id.wify_download_only)
    private SwitchButton switchWifiDownloadOnly;
    @ViewBind(id = R.id.switch_login_state)
    private SwitchButton switchLoginState;
    @ViewBind(id = R.id.lin_language)
    private View areaLanguage;
    @ViewBind(id = R.id.lin_password_lock)
    private View areaPasswordLock;
    @ViewBind(id = R.id.text_tip_lock_for_experience)
    private TextView textTipLockForExperience;
    @ViewBind(id = R.id.array_right_password)
    private ImageView imageLockRightArrow;

    @Override
    public boolean initActionContent() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().title(getString(R.string.setting)).build());
        return false;
    }

    @Override
    public String getPageName() {
        return SettingActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        ViewBinder.bind(this);
        // Initial states are set before any listener is attached below, so restoring them does not
        // write back to SettingProvider or toggle push.
        switchWifiDownloadOnly.setChecked(SettingProvider.isWifiDownloadOnly());
        switchLoginState.setChecked(SettingProvider.isKeepLoginInState());
        areaLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Fades the tapped row from full opacity to 0.38 over 300 ms and keeps it faded
                // through fillAfter; the language screen starts at once without waiting for the
                // fade to end.
                Animation fadeAnimation = new AlphaAnimation(1f, 0.38f);
                fadeAnimation.setDuration(300);
                fadeAnimation.setFillAfter(true);
                v.startAnimation(fadeAnimation);
                Intent intent = new Intent(getContext(), SettingLanguageActivity.class);
                startActivity(intent);
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the view's animation drops the kept 0.38 alpha, so the row is
                        // back at full opacity when the user returns.
                        v.setAnimation(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });
        areaCache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ClearCacheActivity.class);
                startActivity(intent);
            }
        });
        areaPasswordLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock state is read again on each tap instead of reusing the value from
                // onCreate, so a lock enabled or set after this screen opened is taken into
                // account; cached user info must be present here.
                boolean isLockLocal = LockManager.getInstance().isLockEnabled() || LockManager.getInstance().isLockSet();
                // Example: user info without screen-lock support and no local lock gives the
                // toast; support on, or any local lock enabled or set, opens the lock settings.
                if (!AppDataCache.getUserInfo().isSupportScreenLock() && !isLockLocal) {
                    MessageToast.showText(getContext(), getString(R.string.tip_pass_lock_for_plan_experience));
                } else {
                    CybezoRedirector.openLockSetting(SettingActivity.this);
                }
            }
        });
        switchWifiDownloadOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingProvider.setWifiDownloadOnly(isChecked);
            }
        });
        switchLoginState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isOpen) {
                SettingProvider.setKeepLoginInState(isOpen);
            }
        });
        sbPush.setChecked(SettingProvider.isPushState());
        sbPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The preference is stored first, then push is switched on or off with this
                // activity as context, keeping both in step with the switch.
                SettingProvider.setPushState(isChecked);
                CybezoPush.setPushEnabled(SettingActivity.this, isChecked);
            }
        });

        //不支持锁屏且本地未设置锁时显示锁屏选项提示

        boolean isLockLocal = LockManager.getInstance().isLockEnabled() || LockManager.getInstance().isLockSet();
        // Same rule as the lock row's click handler, but evaluated once at creation; when it
        // holds, the row's arrow is also dimmed to 0.4 alpha next to the visible hint.
        if (!AppDataCache.getUserInfo().isSupportScreenLock() && !isLockLocal) {
            textTipLockForExperience.setVisibility(View.VISIBLE);
            imageLockRightArrow.setAlpha(0.4f);
        } else {
            textTipLockForExperience.setVisibility(View.GONE);
        }
        initTestArea();
    }


    /**
     * In release builds the test area is hidden and no listener is attached; otherwise its
     * push-type row opens the push diagnostics dialog.
     */
    private void initTestArea() {
        View testArea = findViewById(R.id.test_area);
        if (AppDebug.isRelease()) {
            testArea.setVisibility(View.GONE);
            return;
        }
        testArea.setVisibility(View.VISIBLE);
        findViewById(R.id.lin_push_type).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPushTypeDialog();
            }
        });
    }


    public void showPushTypeDialog() {
        // Fills two positional arguments: the push type read from APP_SYNC_CONFIG storage under
        // PUSH_TYPE, then the push token from SettingProvider; the text is final so the click
        // listener copies exactly what is shown.
        final String message = String.format("推送类型：%1$s\n推送token：%2$s", StorageProvider.get(SettingProvider.APP_SYNC_CONFIG).getString(ConstValues.PUSH_TYPE), SettingProvider.getPushToken());
        // The dialog is not cancelable, so it closes only through a button; both buttons dismiss
        // it, and only the positive one first copies the message and shows a toast.
        SimpleDialogBuilder.builder().cancelable(false).message(message)
                .negativeText(getString(R.string.close))
                .positiveText(getString(R.string.copy))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ThirdPartyRedirect.copyToClipboard((Context) SettingActivity.this, message);
                            MessageToast.showText(SettingActivity.this, "已复制到剪贴板");
                        }
                        dialog.dismiss();
                    }
                }).build().show(getSupportFragmentManager(), "push_type_dialog");
    }
}
