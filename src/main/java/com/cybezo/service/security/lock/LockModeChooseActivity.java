/*
 * A small step machine sets a new lock password. The step field decides what each entry from the
 * lock fragment means: checkPassword moves verify_old to choose, set_new to confirm_new, and
 * confirm_new to storing the password or back to set_new. A fresh pattern or number fragment is
 * built each time the mode is shown, and back returns to the mode choice from either entry step.
 */
package com.cybezo.service.security.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cybezo.base.actionbar.ActionBarButtonClick;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.service.R;

/**
 * Sets the lock password: pick pattern or number, enter the new password, enter it again. With
 * the extra "lock_mode_modify_password" the current password has to be given first; the result is
 * RESULT_OK once a new password is stored.
 */
public class LockModeChooseActivity extends BaseActionBarActivity implements LockFragment.OnLockStateChangeListener {

    /**
     * verify_old is used only when changing an existing password; choose waits for a mode tap;
     * set_new and confirm_new take the two entries of the new password.
     */
    private enum Step {
        verify_old, choose, set_new, confirm_new,
    }

    private Step step;
    private String newMode;
    /**
     * Holds the first entry of the new password until confirm_new compares against it; it is reset
     * to null whenever entry starts over.
     */
    private String firstInput;
    /**
     * Null while the mode choice is shown, since showChoose removes the fragment.
     */
    private LockFragment lockFragment;
    private View chooseArea;
    private View lockContainer;

    @Override
    public String getPageName() {
        return LockModeChooseActivity.class.getSimpleName();
    }

    @Override
    public boolean initActionContent() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.lock_password_setting), true, new ActionBarButtonClick() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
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
        setContentView(R.layout.activity_lock_mode_choose);
        chooseArea = findViewById(R.id.area_mode_choose);
        lockContainer = findViewById(R.id.lock_container);
        findViewById(R.id.area_mode_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetting(LockManager.MODE_PATTERN);
            }
        });
        findViewById(R.id.area_mode_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetting(LockManager.MODE_NUMBER);
            }
        });
        boolean modify = getIntent().getBooleanExtra("lock_mode_modify_password", false);
        // Without a stored password there is nothing to verify, so the flag is ignored and the
        // page opens on the mode choice.
        if (modify && LockManager.getInstance().isLockSet()) {
            step = Step.verify_old;
            String mode = LockManager.getInstance().getLockMode();
            // getLockMode is non-null here because isLockSet was just checked; any mode other than
            // number gets the pattern fragment.
            showLockFragment(mode, LockManager.MODE_NUMBER.equals(mode)
                    ? getString(R.string.lock_input_old_number) : getString(R.string.lock_draw_old_pattern));
        } else {
            showChoose();
        }
    }

    private void showChoose() {
        step = Step.choose;
        firstInput = null;
        // Dropping the old fragment means a later pick always starts from an empty, newly built
        // one.
        removeLockFragment();
        chooseArea.setVisibility(View.VISIBLE);
        lockContainer.setVisibility(View.GONE);
    }

    private void startSetting(String mode) {
        newMode = mode;
        firstInput = null;
        step = Step.set_new;
        showLockFragment(mode, newTitle());
    }

    private String newTitle() {
        return LockManager.MODE_NUMBER.equals(newMode) ? getString(R.string.lock_input_new_number) : getString(R.string.lock_draw_new_pattern);
    }

    private String confirmTitle() {
        return LockManager.MODE_NUMBER.equals(newMode) ? getString(R.string.lock_input_number_again) : getString(R.string.lock_draw_pattern_again);
    }

    private void showLockFragment(String mode, String title) {
        chooseArea.setVisibility(View.GONE);
        lockContainer.setVisibility(View.VISIBLE);
        if (LockManager.MODE_NUMBER.equals(mode)) {
            // The last argument is the fingerprint flag, which LockActivity passes from the
            // settings; setting a password never offers a fingerprint.
            lockFragment = NumberLockFragment.newInstance(title, false, false);
        } else {
            lockFragment = PatternLockFragment.newInstance(title, false, false);
        }
        lockFragment.setStateListener(this);
        // commitNow attaches the fragment synchronously, so setTitle and the next checkPassword
        // find it in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.lock_container, lockFragment).commitNow();
    }

    private void removeLockFragment() {
        if (lockFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(lockFragment).commitNow();
            lockFragment = null;
        }
    }

    private void setTitle(String title) {
        // The confirm step retitles the same fragment instead of replacing it; a fragment of any
        // other LockFragment type keeps its title.
        if (lockFragment instanceof PatternLockFragment) {
            ((PatternLockFragment) lockFragment).setTitle(title);
        } else if (lockFragment instanceof NumberLockFragment) {
            ((NumberLockFragment) lockFragment).setTitle(title);
        }
    }

    @Override
    public void onLockShown() {
    }

    /**
     * Each entry of the current step; true moves on, false is shown as a wrong entry.
     */
    @Override
    public boolean checkPassword(String password) {
        // Example: set_new gets 1234 and returns true; confirm_new gets 1235, so it returns false
        // and goes back to set_new; entering 1234 twice then stores it. The choose step falls to
        // default and rejects every entry.
        switch (step) {
            case verify_old:
                if (LockManager.getInstance().checkPassword(password)) {
                    showChoose();
                    return true;
                }
                return false;
            case set_new:
                firstInput = password;
                step = Step.confirm_new;
                setTitle(confirmTitle());
                return true;
            case confirm_new:
                if (password.equals(firstInput)) {
                    // setPassword also writes a new salt and turns the lock on.
                    LockManager.getInstance().setPassword(newMode, password);
                    MessageToast.showText(this, getString(R.string.lock_password_set_success));
                    // Only this path sets RESULT_OK; leaving any other way keeps the default
                    // result and the old password.
                    setResult(Activity.RESULT_OK);
                    finish();
                    return true;
                }
                // a different second entry starts the new password over
                firstInput = null;
                step = Step.set_new;
                setTitle(newTitle());
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out of an entry step discards what was typed and returns to the mode choice;
        // from verify_old or choose, back leaves the page.
        if (step == Step.set_new || step == Step.confirm_new) {
            showChoose();
        } else {
            super.onBackPressed();
        }
    }
}
