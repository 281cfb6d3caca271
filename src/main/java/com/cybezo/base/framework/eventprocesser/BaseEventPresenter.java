/*
 * A base presenter bound to one page. Messages, toasts and dialogs are shown on the UI thread
 * through the page's BaseActivity. Each one is shown only if the page's lifecycle is at least
 * RESUMED at call time, and is silently dropped otherwise. Errors go to the page's
 * handleException, and string resources are resolved through the page's BaseActivity, so those
 * calls need the page to have one.
 */
package com.cybezo.base.framework.eventprocesser;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.mvp.Presenter;

public abstract class BaseEventPresenter extends Presenter {

    public final BasePageInterface page;

    public BaseEventPresenter(@NonNull BasePageInterface page) {
        this.page = page;
    }

    public void handleError(Throwable throwable) {
        page.handleException(throwable);
    }

    public Context getContext() {
        return page.getContext();
    }

    public void showMessage(final String title, final String message) {
        // The state is checked on the calling thread before posting and is not checked again when
        // the Runnable runs.
        if (page.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            getPage().runOnUiThread(() -> page.getBaseActivity().showMessage(title, message));
        }
    }

    public void showToast(final String message) {
        if (page.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            getPage().runOnUiThread(() -> page.getBaseActivity().showToast(message, ToastType.info));
        }
    }

    public void showDialog(final boolean cancelable, final String title, final String message) {
        // Passes no dismiss listener.
        showDialogWithListener(cancelable, title, message, null);
    }

    public void showDialogWithListener(final boolean cancelable, final String title, final String message, final DialogInterface.OnDismissListener onDismissListener) {
        if (page.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            getPage().runOnUiThread(() -> page.getBaseActivity().showDialog(cancelable, title, message, onDismissListener));
        }
    }

    public String getStringRes(@StringRes int id) {
        // Uses the page's BaseActivity, so it needs that activity to be non-null.
        return page.getBaseActivity().getString(id);
    }

    public String getStringRes(@StringRes int id, Object... args) {
        return page.getBaseActivity().getString(id, args);
    }

    /**
     * A page hands its activity results to its presenters through this; true when the presenter
     * took the result. By default it takes none.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void runWhenStarted(Runnable runnable) {
        // Delegates to the page's runWhenState with Lifecycle.State.STARTED.
        getPage().runWhenState(runnable, Lifecycle.State.STARTED);
    }

    public BasePageInterface getPage() {
        return page;
    }
}
