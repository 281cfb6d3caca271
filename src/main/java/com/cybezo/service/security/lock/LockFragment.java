/*
 * Provides an abstract lock-screen fragment. While the fragment exists, its activity window is
 * flagged secure. Subclasses supply the input view, lock icon, message display and reset logic.
 * Password checks go through an OnLockStateChangeListener, and failures trigger a vibration. When
 * fingerprint is enabled both in LockManager and by argument, onResume sets up two animated icons.
 * postTask plays the check animation and runs a stored action when it ends, while hints and errors
 * play the error animation and clear the message when it ends. A forgot-password dialog can clear
 * the lock and exit the app.
 */
package com.cybezo.service.security.lock;

import android.content.DialogInterface;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.Animatable2Compat;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.service.R;
import com.cybezo.service.security.lock.fingerprint.IFingerprintView;

/**
 * 锁定UI
 */
public abstract class LockFragment extends Fragment implements IFingerprintView {
    //锁定图标
    private ImageView lockIcon;
    //右下图标
    private ImageView fingerIcon;
    //标题
    protected TextView titleView;
    //提示语
    protected TextView notificationView;
    //忘记密码
    private TextView forgotPwdView;
    //操作区
    private View operateArea;
    private View rootView;
    private ViewGroup container;
    /**
     * Created and registered only in onResume when the fingerprint icon is shown; showHint,
     * postTask and showMessage with resetDelay start them, so they rely on that setup.
     */
    private AnimatedVectorDrawableCompat checkAnimation;
    private AnimatedVectorDrawableCompat errorAnimation;

    /**
     * Must be set before the view is created to receive onLockShown, and before verification to
     * let any password pass.
     */
    private OnLockStateChangeListener stateListener;

    protected boolean showFingerprint;
    /**
     * Set by postTask and posted to the fingerprint icon once the check animation ends.
     */
    Runnable pendingAction;
    /* 解锁锁定*/
    public boolean locked;

    protected String patternTitle = "";
    protected String numberTitle = "";

    /**
     * 输入变更时的外部回调。
     */
    public interface OnLockStateChangeListener {
        void onLockShown();

        boolean checkPassword(String password);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE marks the window content as secure, so it is kept out of screenshots;
        // onDestroy removes it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Saved state takes precedence over arguments, so values survive recreation; the keys
        // mirror onSaveInstanceState. A missing title key yields null, replacing the "" default.
        if (savedInstanceState != null) {
            showFingerprint = savedInstanceState.getBoolean("lock_show_finger_print", false);
            patternTitle = savedInstanceState.getString("lock_title_pattern");
            numberTitle = savedInstanceState.getString("lock_title_number");
        } else if (getArguments() != null) {
            showFingerprint = getArguments().getBoolean("lock_show_finger_print", false);
            patternTitle = getArguments().getString("lock_title_pattern");
            numberTitle = getArguments().getString("lock_title_number");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the subclass's input view is then added to fill the
        // container.
        rootView = inflater.inflate(R.layout.fragment_lock, null);
        lockIcon = rootView.findViewById(R.id.iv_lock);
        fingerIcon = rootView.findViewById(R.id.iv_finger);
        titleView = rootView.findViewById(R.id.lock_title);
        notificationView = rootView.findViewById(R.id.lock_notification);
        forgotPwdView = rootView.findViewById(R.id.lock_forgot_pwd);
        this.container = rootView.findViewById(R.id.lock_view_container);
        operateArea = rootView.findViewById(R.id.area_operate);
        View inputView = createLockView(getContext());
        this.container.addView(inputView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lockIcon.setImageDrawable(createLockIcon(getContext()));
        if (stateListener != null) {
            stateListener.onLockShown();
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Read only from arguments, never from saved state; when false, the operate area becomes
        // INVISIBLE, so it keeps its space in the layout.
        boolean showForgotPassword = bundle.getBoolean("lock_show_forgot_pwd", false);
        if (!showForgotPassword) {
            operateArea.setVisibility(View.INVISIBLE);
        } else {
            operateArea.setVisibility(View.VISIBLE);
            if (showForgotPassword) {
                forgotPwdView.setVisibility(View.VISIBLE);
                forgotPwdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showForgotPasswordDialog();
                    }
                });
            } else {
                forgotPwdView.setVisibility(View.GONE);
            }
        }


        return rootView;
    }

    protected abstract View createLockView(Context context);

    @Override
    public void onResume() {
        super.onResume();
        // Both the global setting and this fragment's flag are required. mutate gives these
        // drawables their own state, and new instances are created and registered on each resume.
        if (LockManager.getInstance().isFingerprintEnabled() && showFingerprint) {
            checkAnimation = (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(getContext(), R.drawable.fingerprint_check_animated_vector).mutate();
            checkAnimation.registerAnimationCallback(animationCallback);
            errorAnimation = (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(getContext(), R.drawable.fingerprint_error_animated_vector).mutate();
            errorAnimation.registerAnimationCallback(animationCallback);
            fingerIcon.setVisibility(View.VISIBLE);
            fingerIcon.setImageDrawable(checkAnimation);

        } else {
            fingerIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops animation callbacks from reaching this fragment after its view is
        // gone.
        if (checkAnimation != null) {
            checkAnimation.unregisterAnimationCallback(animationCallback);
        }
        if (errorAnimation != null) {
            errorAnimation.unregisterAnimationCallback(animationCallback);
        }
        super.onDestroyView();
    }

    private Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationStart(Drawable drawable) {

        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
            super.onAnimationEnd(drawable);
            // The end of the check animation with a pending action posts that action to the icon's
            // queue; any other ending, including the error animation, clears the message.
            if (drawable.equals(checkAnimation) && pendingAction != null) {
                //执行锁定成功后的动作
                fingerIcon.post(pendingAction);
            } else {
                //重置标题提示语
                showMessage("");
            }
        }
    };


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("lock_show_finger_print", showFingerprint);
        outState.putString("lock_title_pattern", patternTitle);
        outState.putString("lock_title_number", numberTitle);
    }

    /**
     * 重置输入内容界面
     */
    public abstract void resetState();

    public abstract void onPasswordInput(String newPassword);

    @Override
    public void reset() {
        this.resetState();
        this.showMessage("");
    }

    protected abstract Drawable createLockIcon(Context context);

    //重置操作区
    protected abstract void clearInput();


    @Override
    public void showMessage(@NonNull String message, boolean resetDelay) {
        this.showMessage(message);
        if (resetDelay) {
            fingerIcon.setImageDrawable(errorAnimation);
            errorAnimation.start();
        } else {
            fingerIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHint(@NonNull String message) {
        this.showMessage(message);
        fingerIcon.setImageDrawable(errorAnimation);
        errorAnimation.start();
    }

    protected abstract void showMessage(String message);

    @Override
    public void postTask(Runnable runnable) {
        showMessage("");
        fingerIcon.setImageDrawable(checkAnimation);
        pendingAction = runnable;
        checkAnimation.start();
    }

    /**
     * 验证密码是否正确，验证失败时振动提示
     */
    public boolean verifyPassword(String password) {
        boolean result = false;
        if (stateListener != null) {
            result = stateListener.checkPassword(password);
        }
        if (!result) {
            SystemHelper.vibrate(getContext(), 500);
        }
        return result;
    }

    protected void onLockShown() {

    }

    protected void onLockHidden() {

    }

    public void setStateListener(OnLockStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }


    //弹出忘记密码提示框
    private void showForgotPasswordDialog() {
        DialogBuilder.builder().title(getString(R.string.tips))
                .positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            LockManager.getInstance().clearLock();
                            SystemHelper.exitApp((Context) getActivity());
                        }
                    }
                })
                .content(new DialogContent.TextTips(getContext()).text(getString(R.string.tips_lock_exit_to_close))).cancelable(false).build().show(getActivity().getSupportFragmentManager(), "lock_forget_pwd_tips");
    }
}
