package com.cybezo.service.security.lock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.service.R;
import com.cybezo.service.security.lock.patternlock.PatternLockView;

/**
 * Lock page on which the password is a pattern drawn over the 3x3 grid. A pattern must join at
 * least four cells.
 */
public class PatternLockFragment extends LockFragment {
    /**
     * Fewer cells are refused before the listener sees them.
     */
    public static final int MIN_CELLS = 4;

    private PatternLockView patternView;

    public static PatternLockFragment newInstance(String title, boolean showForgotPassword, boolean showFingerprint) {
        PatternLockFragment fragment = new PatternLockFragment();
        Bundle args = new Bundle();
        args.putString("lock_title_pattern", title);
        args.putBoolean("lock_show_forgot_pwd", showForgotPassword);
        args.putBoolean("lock_show_finger_print", showFingerprint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(patternTitle);
        return view;
    }

    @Override
    protected View createLockView(Context context) {
        patternView = new PatternLockView(context);
        patternView.setOnPatternListener(new PatternLockView.OnPatternListener() {
            @Override
            public void onPatternComplete(String pattern) {
                onPasswordInput(pattern);
            }
        });
        patternView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    v.removeCallbacks(clearRunnable);
                    clearInput();
                }
                return false;
            }
        });
        return patternView;
    }

    @Override
    protected Drawable createLockIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.vector_lock_pattern);
    }

    /**
     * A too-short pattern is refused here; any other goes to verifyPassword, which asks the
     * listener and vibrates on a refusal. An accepted pattern clears the grid for the next one.
     */
    @Override
    public void onPasswordInput(String newPassword) {
        if (newPassword.length() < MIN_CELLS) {
            patternView.showError();
            showMessage(getString(R.string.lock_pattern_too_short, MIN_CELLS));
            patternView.postDelayed(clearRunnable, 800);
            return;
        }
        if (verifyPassword(newPassword)) {
            resetState();
            showMessage("");
        } else {
            patternView.showError();
            showMessage(getString(R.string.lock_password_wrong));
            patternView.postDelayed(clearRunnable, 800);
        }
    }

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearInput();
        }
    };

    @Override
    public void resetState() {
        if (patternView != null) {
            patternView.removeCallbacks(clearRunnable);
            patternView.reset();
        }
    }

    @Override
    protected void clearInput() {
        if (patternView != null) {
            patternView.reset();
        }
    }

    @Override
    protected void showMessage(String message) {
        if (notificationView != null) {
            notificationView.setText(message);
        }
    }

    /**
     * Replaces the title, e.g. when a new pattern has to be drawn a second time.
     */
    public void setTitle(String title) {
        patternTitle = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
