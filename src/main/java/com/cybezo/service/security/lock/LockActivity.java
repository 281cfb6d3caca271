package com.cybezo.service.security.lock;

import android.os.Bundle;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.service.R;
import com.cybezo.service.security.lock.fingerprint.CybezoFingerManager;

/**
 * The lock page LockManager puts over the app. It goes away only when the lock password, or a
 * fingerprint where allowed, is given; back sends the whole app to the background instead.
 */
public class LockActivity extends BaseActivity implements LockFragment.OnLockStateChangeListener {

    private LockFragment lockFragment;
    private CybezoFingerManager fingerManager;

    @Override
    public String getPageName() {
        return LockActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockManager manager = LockManager.getInstance();
        boolean fingerprint = manager.isFingerprintEnabled();
        if (LockManager.MODE_NUMBER.equals(manager.getLockMode())) {
            lockFragment = NumberLockFragment.newInstance(getString(R.string.lock_input_number), true, fingerprint);
        } else {
            lockFragment = PatternLockFragment.newInstance(getString(R.string.lock_draw_pattern), true, fingerprint);
        }
        // set before the view exists, so onLockShown reaches this page
        lockFragment.setStateListener(this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, lockFragment).commitNow();
        if (fingerprint) {
            fingerManager = new CybezoFingerManager(this, fingerCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fingerManager != null) {
            fingerManager.startAuthentication();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerManager != null) {
            fingerManager.stopAuthentication();
        }
    }

    @Override
    public void onBackPressed() {
        // leaving the lock page must not reveal the page under it
        moveTaskToBack(true);
    }

    private void unlock() {
        LockManager.getInstance().unlock();
        finish();
        overridePendingTransition(0, 0);
    }

    // ------------------------------------------------------------------ password

    @Override
    public void onLockShown() {
    }

    @Override
    public boolean checkPassword(String password) {
        boolean right = LockManager.getInstance().checkPassword(password);
        if (right) {
            unlock();
        }
        return right;
    }

    // ------------------------------------------------------------------ fingerprint

    private final CybezoFingerManager.CybezoFingerCallback fingerCallback = new CybezoFingerManager.CybezoFingerCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            // the check animation plays first, then the page goes
            lockFragment.postTask(new Runnable() {
                @Override
                public void run() {
                    unlock();
                }
            });
        }

        @Override
        public void onError(int errorCode, CharSequence errString) {
            // after too many tries the sensor is off for a while: say so and leave the password
            if (errorCode == CybezoFingerManager.Companion.getErrorLockout()) {
                lockFragment.showMessage(getString(R.string.fingerprint_lockout), false);
            }
        }

        @Override
        public void onHelp(CharSequence helpString) {
            lockFragment.showHint(helpString.toString());
        }

        @Override
        public void onFailedAttempt(int failedAttempts) {
            lockFragment.showHint(getString(R.string.fingerprint_not_match));
        }
    };
}
