/*
 * Shows the app lock settings that LockManager keeps, and changes them when rows are tapped. Every
 * state on screen is read back from LockManager in refresh, which runs on each resume and after
 * each change made here. The lock row and the fingerprint row act directly; the password and
 * auto-lock rows open other pages, whose results show on return through onResume. Fingerprint
 * unlocking is turned on only from the success callback of a check run in a dialog. One
 * CybezoFingerManager made in onCreate serves that check and is stopped on pause.
 */
package com.cybezo.service.security.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.actionbar.ActionBarButtonClick;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.service.R;
import com.cybezo.service.security.lock.fingerprint.CybezoFingerManager;
import com.cybezo.service.security.lock.fingerprint.FingerCheckDialog;

/**
 * App lock settings: the lock on or off, changing the password, unlocking by fingerprint and the
 * auto-lock time. Turning the lock on without a password first sets one.
 */
public class LockSettingActivity extends BaseActionBarActivity {

    private CompoundButton lockSwitch;
    private CompoundButton fingerprintSwitch;
    private View modifyArea;
    private View fingerprintArea;
    private View autoLockArea;
    private TextView autoLockText;
    /**
     * Also asked by refresh whether the device can read fingerprints, so it must exist before the
     * first onResume.
     */
    private CybezoFingerManager fingerManager;
    /**
     * The dialog of the latest check; null until a check starts, so each callback tests it before
     * showing a result.
     */
    private FingerCheckDialog fingerCheckDialog;

    @Override
    public String getPageName() {
        return LockSettingActivity.class.getSimpleName();
    }

    @Override
    public boolean initActionContent() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.lock_password_setting), true, new ActionBarButtonClick() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);
        lockSwitch = (CompoundButton) findViewById(R.id.switch_lock);
        fingerprintSwitch = (CompoundButton) findViewById(R.id.switch_fingerprint);
        modifyArea = findViewById(R.id.area_modify_password);
        fingerprintArea = findViewById(R.id.area_fingerprint);
        autoLockArea = findViewById(R.id.area_auto_lock);
        autoLockText = (TextView) findViewById(R.id.tv_auto_lock_time);
        // the rows decide, so a tap on a switch goes to its row
        lockSwitch.setClickable(false);
        fingerprintSwitch.setClickable(false);

        findViewById(R.id.area_lock_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockManager manager = LockManager.getInstance();
                // Three cases: on goes off; off with a stored password goes back on, keeping the
                // password, mode and fingerprint setting as they were, since setLockEnabled writes
                // only the enabled flag; no password at all opens the mode choice.
                if (manager.isLockEnabled()) {
                    manager.setLockEnabled(false);
                    refresh();
                } else if (manager.isLockSet()) {
                    manager.setLockEnabled(true);
                    refresh();
                } else {
                    // The lock cannot be on without a password, because isLockEnabled also
                    // requires one, so the user sets one on the pages opened here and onResume
                    // shows the outcome.
                    CybezoRedirector.openLockModeChoose(LockSettingActivity.this);
                }
            }
        });
        modifyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.openLockModifyPassword(LockSettingActivity.this);
            }
        });
        fingerprintArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockManager manager = LockManager.getInstance();
                // isFingerprintEnabled is false whenever the lock is off, but this row is visible
                // only while the lock is on.
                if (manager.isFingerprintEnabled()) {
                    manager.setFingerprintEnabled(false);
                    refresh();
                } else {
                    // Nothing is stored yet; fingerprint unlocking turns on only in
                    // fingerCallback.onSuccess.
                    checkFingerprint();
                }
            }
        });
        autoLockArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.openLockAutoTimeChoose(LockSettingActivity.this);
            }
        });
        fingerManager = new CybezoFingerManager(this, fingerCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up what the pages opened from here changed, such as a newly set password or a new
        // auto-lock time.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends a check still running when the page leaves, for example with the dialog still open.
        fingerManager.stopAuthentication();
    }

    private void refresh() {
        LockManager manager = LockManager.getInstance();
        boolean enabled = manager.isLockEnabled();
        lockSwitch.setChecked(enabled);
        modifyArea.setVisibility(enabled ? View.VISIBLE : View.GONE);
        autoLockArea.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Hidden when the device cannot read fingerprints; the stored setting stays as it is while
        // the row is hidden.
        fingerprintArea.setVisibility(enabled && fingerManager.isFingerprintAvailable() ? View.VISIBLE : View.GONE);
        fingerprintSwitch.setChecked(manager.isFingerprintEnabled());
        autoLockText.setText(formatAutoLockTime(manager.getAutoLockTime()));
    }

    /**
     * The same wording as the auto-lock choices: immediately, 30 seconds, or whole minutes.
     */
    private String formatAutoLockTime(long millis) {
        // Integer division rounds down: 0 gives immediately, 30000 gives 30 seconds, 300000 gives
        // 5 minutes.
        if (millis <= 0) {
            return getString(R.string.immediately);
        } else if (millis < 60 * 1000) {
            return getString(R.string.time_format_second, (int) (millis / 1000));
        } else {
            return getString(R.string.time_format_minute, (int) (millis / (60 * 1000)));
        }
    }

    /**
     * Fingerprint unlocking is turned on only after a fingerprint has been checked here.
     */
    private void checkFingerprint() {
        fingerCheckDialog = new FingerCheckDialog();
        // Cancelling the dialog also ends the check started below.
        fingerCheckDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerManager.stopAuthentication();
            }
        });
        fingerCheckDialog.show(getSupportFragmentManager(), "finger_check");
        // The dialog is assigned and shown before the check starts, so a callback from this check
        // finds it.
        fingerManager.startAuthentication();
    }

    private final CybezoFingerManager.CybezoFingerCallback fingerCallback = new CybezoFingerManager.CybezoFingerCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            // Stored at once, so refresh shows the switch on while the dialog is still playing its
            // animation.
            LockManager.getInstance().setFingerprintEnabled(true);
            if (fingerCheckDialog != null) {
                // the dialog closes itself when its check animation ends
                fingerCheckDialog.showSuccess();
            }
            refresh();
        }

        @Override
        public void onError(int errorCode, CharSequence errString) {
            // Nothing is stored on an error, so fingerprint unlocking stays off.
            if (fingerCheckDialog != null) {
                fingerCheckDialog.showError(errString.toString());
            }
        }

        @Override
        public void onHelp(CharSequence helpString) {
            if (fingerCheckDialog != null) {
                fingerCheckDialog.showError(helpString.toString());
            }
        }

        @Override
        public void onFailedAttempt(int failedAttempts) {
            if (fingerCheckDialog != null) {
                fingerCheckDialog.showError(getString(R.string.fingerprint_not_match));
            }
        }
    };
}
