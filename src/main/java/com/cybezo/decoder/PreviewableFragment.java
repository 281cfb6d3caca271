/*
 * Base fragment that keeps a page's preview parameters and listeners, and carries the parameters
 * across state saving. It puts them in the saved Bundle and, when the view state is restored,
 * hands them back through setPreviewParams so that subclasses draw the page again. The listener
 * fields are public and are read by subclasses when the user taps or long-presses.
 */
package com.cybezo.decoder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;

public abstract class PreviewableFragment extends Fragment implements Previewable {

    protected PreviewParams previewParams;
    /**
     * Volatile so that a value written by setActive on one thread is seen by isActive on another;
     * it stays false until setActive(true) is called.
     */
    private volatile boolean active = false;
    public OnTouchPageListener touchPageListener;
    public OnPreviewStateListener previewStateListener;

    @Override
    public void setOnTouchPageListener(OnTouchPageListener listener) {
        touchPageListener = listener;
    }

    @Override
    public void setOnPreviewStateListener(OnPreviewStateListener listener) {
        previewStateListener = listener;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    @CallSuper
    public boolean setPreviewParams(PreviewParams params) {
        previewParams = params;
        return true;
    }

    @Override
    public String getPreviewTitle() {
        // Throws NullPointerException if no parameters have been set yet.
        return this.previewParams.getTitle();
    }

    @Override
    public PreviewParams getPreviewParams() {
        return previewParams;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("previewParams", previewParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedState) {
        super.onViewStateRestored(savedState);
        if (savedState != null) {
            // The restored value replaces the field and goes through setPreviewParams, which
            // subclasses override to redraw; a null value leaves the field null and makes no call.
            previewParams = savedState.getParcelable("previewParams");
            if (previewParams != null) {
                setPreviewParams(previewParams);
            }
        }
    }

    @Override
    public int getType() {
        return 1;
    }
}
