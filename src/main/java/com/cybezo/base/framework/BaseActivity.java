/*
 * Base activity for app pages that wraps the base context, tracks whether the page is started, and
 * owns a lifecycle-bound UIThreadManager and a lazily built option dialog manager. Exceptions,
 * toasts and the loading and alert dialogs reach the UI thread, and exceptions and toasts are
 * shown only while the page is alive and active. The restarted and active flags follow the
 * lifecycle so that, when the activity comes back from the stopped state, every attached
 * BaseFragment reloads its content. A back press is offered first to an open option dialog and
 * then to fragments from the top down. A touch-up outside any EditText hides the soft keyboard.
 * After registerNetReceiver, network changes are reposted as NetworkChangeEvent objects on the
 * default EventBus.
 */
package com.cybezo.base.framework;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybezo.base.R;
import com.cybezo.base.UIThreadManager;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.wrapper.CybezoContextWrapper;
import com.cybezo.common.netstatus.NetChangeObserver;
import com.cybezo.common.netstatus.NetStateReceiver;
import com.cybezo.common.netstatus.NetUtils;
import com.cybezo.common.netstatus.NetworkChangeEvent;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.log.Witness;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.widget.WidgetUtils;
import com.cybezo.widget.optiondialog.OptionDialogManager;
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl;
import com.cybezo.widget.view.SwipeMenuLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * base activity
 */
public abstract class BaseActivity extends AppCompatActivity implements BasePageInterface, OptionDialogManagerImpl {

    /**
     * Set by onRestart and cleared in onStart, so it is true only for a start that follows a stop;
     * onCreate and onResume also clear it.
     */
    private boolean restarted = false;
    /**
     * True from onStart until onStop or onDestroy; toasts and exception handling are skipped while
     * it is false.
     */
    boolean active = false;
    protected NetChangeObserver netChangeObserver = null;
    /**
     * The unwrapped context given to attachBaseContext, kept so getAttachedContext and the
     * print-service lookup can bypass the wrapper.
     */
    private Context baseContext;
    private ContextWrapper contextWrapper;
    /**
     * Created in onCreate and nulled in onDestroy; postDelayed2 and runWhenState check it for
     * null, so calls made outside that window are dropped.
     */
    private UIThreadManager uiThreadManager;
    /**
     * Built on first use by getOptionDialogManager and released in onDestroy.
     */
    private OptionDialogManager optionDialogManager;

    @Override
    public Activity getActivity() {
        return getSelf();
    }

    @Override
    public boolean isPageAlive() {
        return false;
    }

    @Override
    public Context getBaseContext() {
        // Once a wrapper is attached, this returns the wrapper's own base context rather than the
        // wrapper; before attachment it falls back to the default.
        if (contextWrapper != null) {
            return contextWrapper.getBaseContext();
        }
        return super.getBaseContext();
    }

    public Context getAttachedContext() {
        return baseContext;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        this.baseContext = newBase;
        // The wrapper, not newBase, becomes the activity's base context; newBase stays reachable
        // through baseContext.
        contextWrapper = CybezoContextWrapper.wrap(newBase);
        super.attachBaseContext(contextWrapper);
    }

    protected boolean shouldFitStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the manager is in place before any subclass or
        // fragment code that runs during creation can post to it.
        uiThreadManager = new UIThreadManager();
        getLifecycle().addObserver(uiThreadManager);
        super.onCreate(savedInstanceState);
        restarted = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;

        // The flag is read and cleared together, so only the first onStart after onRestart
        // reloads. For example, onStop then onRestart sets it to true, and the following onStart
        // reloads the fragments and resets it to false.
        boolean tempState = restarted;
        restarted = false;
        if (tempState) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    // Only BaseFragments that are added and not detached reload; init=false lets
                    // loadContent skip fragments that are not on top of a fragment stack and
                    // cascade into child fragments.
                    if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
                        if (fragment instanceof BaseFragment) {
                            ((BaseFragment) fragment).loadContent(null, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        restarted = false;
        Witness.logInfo("BaseActivity", "Activity " + this.getClass().getCanonicalName() + " resumed");
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onDestroy() {
        // Dialogs and permission callbacks are cleaned up before super.onDestroy. The UI thread
        // manager is unregistered, released and nulled afterwards, which turns later postDelayed2
        // and runWhenState calls into no-ops.
        LoadingBuilder.dismiss(getSupportFragmentManager());
        if (optionDialogManager != null) {
            optionDialogManager.release();
        }
        SystemPermissionHelper.release(this);
        super.onDestroy();
        active = false;
        getLifecycle().removeObserver(uiThreadManager);
        uiThreadManager.release();
        uiThreadManager = null;
        Witness.logInfo("BaseActivity", "Activity " + this.getClass().getCanonicalName() + " destroyed");
    }

    @Override
    @CallSuper
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //================================================activity life cycle end


    /**
     * 页面名称
     *
     * @return
     */
    public abstract String getPageName();

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, so subclass content is already set; a subclass opts out by
        // returning false from shouldFitStatusBar.
        SystemHelper.fitStatusBar(this, shouldFitStatusBar());
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // Fragments are asked from the last in the list to the first, and the first whose
            // handleBackPressed returns true consumes the press; if none does, default back
            // handling runs.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // The print service is looked up on the unwrapped context; every other service goes
        // through the normal wrapped path.
        if (Context.PRINT_SERVICE.equals(name)) {
            return baseContext.getSystemService(name);
        }
        return super.getSystemService(name);
    }

    public boolean isActive() {
        return active;
    }

    public BaseActivity getSelf() {
        return this;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public boolean handleException(final Throwable e) {
        // The alive check runs both when called and when the posted runnable runs, and active is
        // required at run time. A null e only dismisses the loading dialog. The method returns
        // false on every path.
        if (AppStateManager.isActivityAlive(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingBuilder.dismiss(getSupportFragmentManager());
                    if (AppStateManager.isActivityAlive(BaseActivity.this) && active && AppStateManager.isActivityAlive(BaseActivity.this) && e != null) {
                        ExpectedExceptionHandler.handle(BaseActivity.this, e, null);

                    }
                }
            });
        }
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void handleException(final Throwable e, final Runnable runnable) {
        // A null runnable falls back to the single-argument form; otherwise the runnable is passed
        // to ExpectedExceptionHandler with the same checks.
        if (runnable == null) {
            handleException(e);
            return;
        }
        if (AppStateManager.isActivityAlive(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingBuilder.dismiss(getSupportFragmentManager());
                    if (AppStateManager.isActivityAlive(BaseActivity.this) && active && AppStateManager.isActivityAlive(BaseActivity.this) && e != null) {
                        ExpectedExceptionHandler.handle(BaseActivity.this, e, runnable);

                    }
                }
            });
        }

    }

    public void showToast(final String text, final ToastType type) {
        // Checks run twice: isFinishing before posting, then alive and active when the post runs,
        // so a toast meant for a stopped page is dropped.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AppStateManager.isActivityAlive(BaseActivity.this) || !active) {
                        return;
                    }
                    MessageToast.showTyped(BaseActivity.this, text, type);
                }
            });
        }
    }

    /**
     * Shows the loading dialog with message under tag; LoadingBuilder.dismiss(fm, tag) closes it.
     * Nothing is shown once the activity is finishing.
     */
    public void showMessage(final String message, final String tag) {
        if (!isFinishing()) {
            LoadingBuilder.builder().message(message).type(LoadingBuilder.Type.loading).build()
                    .show(getSupportFragmentManager(), tag);
        }
    }

    /**
     * Shows an alert with title, message and an OK button; onDismissListener (may be null) is called
     * however it closes.
     */
    public void showDialog(boolean cancelable, String title, String message, DialogInterface.OnDismissListener onDismissListener) {
        if (!isFinishing()) {
            DialogBuilder.builder().title(title).message(message).positiveText(getString(R.string.ok))
                    .cancelable(cancelable).dismissListener(onDismissListener).build()
                    .show(getSupportFragmentManager(), "message_dialog");
        }
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        // No action bar in this base; BaseActionBarActivity returns a real manager.
        return null;
    }

    @Override
    public void postDelayed2(Runnable runnable, long delay) {
        if (uiThreadManager != null) {
            uiThreadManager.postDelayed(runnable, delay);
        }
    }

    @Override
    public void runWhenState(Runnable runnable, Lifecycle.State state) {
        if (uiThreadManager != null) {
            uiThreadManager.runWhenState(this, runnable, state);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back-key release, an open option dialog is closed first; if one was dismissed, the
        // event is consumed and never reaches onBackPressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                .ACTION_UP && dismissOptionDialog()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public OptionDialogManager getOptionDialogManager() {
        if (optionDialogManager == null) {
            optionDialogManager = new OptionDialogManager(this);
        }
        return optionDialogManager;
    }

    @Override
    public boolean dismissOptionDialog() {
        // Calling this builds the option dialog manager if none exists yet.
        return getOptionDialogManager().dismiss();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach SystemPermissionHelper 200 ms later through postDelayed2, so nothing is
        // delivered once uiThreadManager has been nulled in onDestroy.
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                SystemPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }, 200);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that the swipe menu manager treats as outside an open menu is consumed before
        // any other handling.
        if (SwipeMenuLayout.SwipeMenuLayoutManager.getInstance().handleOutsideTouch(this, ev)) {
            return true;
        }

        // On finger-up with an EditText focused, the views under the touch point are collected,
        // and the keyboard is hidden only if none of them is an EditText, so tapping another input
        // keeps the keyboard open.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            View focusView = getCurrentFocus();

            if (focusView != null && focusView instanceof EditText) {
                float x = ev.getX();
                float y = ev.getY();

                List<View> overlayingView = WidgetUtils.findViewsUnder((ViewGroup) getWindow().getDecorView(), x, y);
                boolean findOverLayEdit = false;
                for (View view : overlayingView) {
                    if (view instanceof EditText) {
                        findOverLayEdit = true;
                        break;
                    }
                }
                if (!findOverLayEdit) {
                    SystemHelper.hideSoftInput(focusView);
                }

            }
        }

        // If normal dispatch throws, the exception is printed and swallowed, and the event is
        // reported as handled (true).
        boolean bool = true;
        try {
            bool = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;

    }


    //==============================================网络状态监听================================================

    public void registerNetReceiver() {
        // The observer is kept in netChangeObserver so that unregisterNetReceiver removes the same
        // instance; registering again replaces that reference.
        netChangeObserver = new NetChangeObserver() {
            @Override
            public void onConnected(NetUtils.NetType type) {
                super.onConnected(type);
                postNetChange(type);
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                postNetDisconnected();
            }
        };

        NetStateReceiver.addObserver(netChangeObserver);
        NetStateReceiver.register(this);
    }

    public void unregisterNetReceiver() {
        NetStateReceiver.removeObserver(netChangeObserver);
        NetStateReceiver.unregister(this);
    }

    protected void postNetChange(NetUtils.NetType type) {
        EventBus.getDefault().post(new NetworkChangeEvent(type));
    }

    protected void postNetDisconnected() {
        // A disconnect is posted as a NetworkChangeEvent with NetType.NONE, so subscribers handle
        // both cases through one event type.
        EventBus.getDefault().post(new NetworkChangeEvent(NetUtils.NetType.NONE));
    }
}
