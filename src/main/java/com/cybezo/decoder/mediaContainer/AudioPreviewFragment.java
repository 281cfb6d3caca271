/*
 * Shows the static preview for an audio item: a black panel with the audio vector image in a 16:9
 * band across the screen width, plus a play button, and a tap on either opens the full-screen
 * player. onCreateView inflates the layout and stores thumbView and playButton in the base class.
 * setPreviewParams marks the type as audio, and through the base class it then calls
 * setContentVisible, which sizes and styles the image. The view must therefore exist before params
 * arrive. onConfigurationChanged repeats the sizing when the screen width changes.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.utils.UIHelper;

/**
 * Audio preview fragment
 */
public class AudioPreviewFragment extends BaseMediaPreViewFragment {
    /**
     * Width-to-height ratio of the image band, about 1.778. The band height is the screen width
     * divided by it.
     */
    private double aspectRatio = 16 / (double) 9;

    @Override
    public boolean setPreviewParams(PreviewParams previewParams) {
        // Set before the super call because the base method triggers setContentVisible, and
        // mediaType is later sent as the media_type extra of the launch intent.
        this.mediaType = "audio";
        return super.setPreviewParams(previewParams);
    }

    @Override
    public void setContentVisible(boolean visible) {
        super.setContentVisible(visible);

        DisplayMetrics dm = UIHelper.getDisplayMetrics(getActivity());

        // Example: a 1080-pixel-wide screen gives 1080 / 1.778 = 607.5, truncated to 607 pixels.
        final int audioImageHeight = (int) ((dm.widthPixels) / aspectRatio);
        FrameLayout.LayoutParams audioImageLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, audioImageHeight);
        audioImageLayoutParams.gravity = Gravity.CENTER;
        thumbView.setLayoutParams(audioImageLayoutParams);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        thumbView.setImageResource(R.drawable.decoder_vector_audio);
        thumbView.setBackgroundResource(R.color.decoder_brown_preview_bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mainLayout = (FrameLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.decoder_layout_media_preview_fragment, null);
        // Opaque black fills the area above and below the 16:9 band.
        mainLayout.setBackgroundColor(0xFF000000);
        // The panel and the play button both go through isValidClick, so a single debounce window
        // covers taps on either of them.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidClick()) {
                    launchMediaActivity();
                }
            }
        });
        thumbView = (ImageView) mainLayout.findViewById(R.id.iv_thumb_img);
        playButton = (ImageView) mainLayout.findViewById(R.id.iv_start_play);

        playButton.setBackgroundResource(R.drawable.decoder_video_circle);
        playButton.setImageResource(R.drawable.decoder_vector_video_triangle);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidClick()) {
                    launchMediaActivity();
                }
            }

        });

        return mainLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the height is recomputed from the new width. The drawable and background set by
        // setContentVisible are left as they are.
        if (thumbView.getVisibility() == View.VISIBLE) {
            DisplayMetrics dm = UIHelper.getDisplayMetrics(getActivity());

            // Example: a 2340-pixel landscape width gives 2340 / 1.778 = 1316.25, truncated to
            // 1316.
            final int audioImageHeight = (int) ((dm.widthPixels) / aspectRatio);
            FrameLayout.LayoutParams audioImageLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, audioImageHeight);
            audioImageLayoutParams.gravity = Gravity.CENTER;
            thumbView.setLayoutParams(audioImageLayoutParams);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbView.invalidate();
        }
    }
}
