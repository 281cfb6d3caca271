/*
 * Shared base for the audio and video preview fragments. It holds the thumbnail and play-button
 * views that subclasses inflate, shows them once preview params are set, and turns accepted taps
 * into a launch of MediaActivity carrying the params and media type. setContentVisible touches
 * both views, so onCreateView must run before setPreviewParams.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.decoder.PreviewableFragment;
import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;

public abstract class BaseMediaPreViewFragment extends PreviewableFragment {
    protected ImageView thumbView, playButton;
    protected String mediaType;

    @Override
    public boolean setPreviewParams(PreviewParams previewParams) {
        super.setPreviewParams(previewParams);

        setContentVisible(true);
        return true;
    }

    @Override
    @CallSuper
    public void setContentVisible(boolean visible) {
        thumbView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Taps closer than this to the last accepted one are ignored, so a double tap opens the player
     * once.
     */
    private static final long CLICK_INTERVAL_MS = 800;
    /**
     * Time of the last accepted tap, on the elapsedRealtime clock.
     */
    private long lastClickTime;

    /**
     * Example: with taps at 10,000 and 10,500 ms, the second is rejected (500 < 800) and leaves
     * lastClickTime at 10,000. A tap at 10,900 is then accepted.
     */
    protected boolean isValidClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    protected void launchMediaActivity() {
        Intent intent = new Intent(getActivity(), MediaActivity.class);
        // These keys match the ones MediaFragment reads from its arguments and saved state.
        intent.putExtra("preview_params", getPreviewParams());
        intent.putExtra("media_type", mediaType);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.decoder_slide_right_in, R.anim.decoder_slide_left_out);
    }
}
